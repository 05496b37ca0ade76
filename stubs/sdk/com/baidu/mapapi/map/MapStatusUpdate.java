// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom to apply to a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    /** null keeps the centre. */
    final LatLng target;
    /** NaN keeps the zoom. */
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
