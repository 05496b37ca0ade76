// Stand-in for the Baidu map SDK's MapStatus: centre (BD-09), zoom level and the visible area of a map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    /** The area the map view shows; null in a status made with Builder. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.bound = bound;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        /** Centre to move to; without it the map keeps its centre. */
        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Zoom level to use; without it the map keeps its zoom. */
        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
