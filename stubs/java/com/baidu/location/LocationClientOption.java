// Stand-in for Baidu location SDK (com.baidu.location): what a LocationClient asks for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {Hight_Accuracy, Battery_Saving, Device_Sensors}

    boolean openGps;
    int scanSpan;
    boolean needAddress;
    String coorType = "gcj02";
    LocationMode mode = LocationMode.Hight_Accuracy;
    int timeOut;
    boolean cacheDisabled;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Interval of repeated fixes in ms; below 1000 means one fix per start/requestLocation. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setAddrType(String addrType) {
        this.needAddress = "all".equals(addrType);
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /** true: every fix is a fresh one, never a cached position. */
    public void disableCache(boolean disabled) {
        this.cacheDisabled = disabled;
    }
}
