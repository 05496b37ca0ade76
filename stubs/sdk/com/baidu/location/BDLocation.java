// Stand-in for the Baidu location SDK's BDLocation.
package com.baidu.location;

/**
 * One fix from Android's LocationManager, with the address fields android.location.Geocoder gave for it (null
 * when it gave none).
 */
public class BDLocation {
    /** Location failed: no enabled provider, or no permission to use one. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String province, String city, String district,
            String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.district = district;
        this.addrStr = addrStr;
    }

    /** 61 for a GPS fix, 161 for a network fix, TypeServerError when locating failed. */
    public int getLocType() {
        return locType;
    }

    /**
     * Android's WGS-84 values; the Baidu SDK gives gcj02 by default, or another system when set.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
