// Stand-in for Baidu location SDK (com.baidu.location): base class form of BDLocationListener.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);

    /** Why a fix failed (locType, diagnostic kind, text); nothing to do by default. */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
