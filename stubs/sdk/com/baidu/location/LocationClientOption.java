// Stand-in for the Baidu location SDK's LocationClientOption: how often and how a LocationClient reports.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan = 0;

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between reports while started; 0 reports once per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setLocationMode(LocationMode mode) {
    }
}
