// Stand-in for the Baidu map SDK's CoordinateConverter: converts GCJ-02 ("COMMON") coordinates to BD-09.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    // pi * 3000 / 180, the same constant oblano.util.GeoUtils.convertToGcjCoord uses for the way back.
    private static final double X_PI = 52.35987755982988;

    /**
     * Only COMMON is offered here; the SDK's CoordType also has GPS.
     */
    public enum CoordType {
        COMMON
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /**
     * GCJ-02 to BD-09. Returns null when no coordinate or source type was given.
     */
    public LatLng convert() {
        if (coord == null || from == null) {
            return null;
        }
        double x = coord.longitude;
        double y = coord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
