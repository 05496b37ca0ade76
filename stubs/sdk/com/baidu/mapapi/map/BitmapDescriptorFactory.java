// Stand-in for the Baidu map SDK's BitmapDescriptorFactory.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** A descriptor for a drawable resource; id 0 (no such drawable) gives a marker with no image. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
