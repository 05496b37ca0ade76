// Stand-in for the Baidu map SDK's BitmapDescriptor.
package com.baidu.mapapi.map;

/**
 * A marker image, kept as its drawable resource id and decoded when a marker shows it.
 */
public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
