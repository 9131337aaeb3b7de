package com.im.kernel.interfaces;

/**
 * 描述             class 之间回调
*/
public interface ViewCallBack {
    /**
     * Passes a position from one class back to another.
     */
    public void viewCallBack(int position);
}
