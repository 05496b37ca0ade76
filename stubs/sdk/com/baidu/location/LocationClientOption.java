// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

/**
 * The stand-in client uses the scan span and whether an address is wanted; the other settings are taken and have
 * no effect here.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean isNeedAddress;

    public void setLocationMode(LocationMode mode) {
        // The client always prefers GPS and falls back to the network provider, which is high-accuracy mode.
    }

    public void setCoorType(String coorType) {
        // Fixes are handed on as Android reports them; no datum shift is applied.
    }

    /** Minimum time between fixes in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        // No location description is produced.
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        // No device direction is produced.
    }

    public void setLocationNotify(boolean locationNotify) {
        // Fixes come at the scan span only.
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        // There is no location service process.
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        // No POI list is produced.
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        // There is no location cache.
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        // No altitude is produced.
    }
}
