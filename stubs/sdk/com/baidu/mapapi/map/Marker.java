// Stand-in for the Baidu map SDK's Marker.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

/**
 * An icon at a point, shown as a small clickable ImageView on the map view. The ImageView's tag is this Marker.
 */
public final class Marker extends Overlay {
    final BaiduMap map;
    final ImageView view;
    final LatLng position;
    final float anchorX;
    final float anchorY;
    private final Bundle extraInfo;

    Marker(BaiduMap map, ImageView view, MarkerOptions options) {
        this.map = map;
        this.view = view;
        this.position = options.position;
        this.anchorX = options.anchorX;
        this.anchorY = options.anchorY;
        this.extraInfo = options.extraInfo;
    }

    /** The bundle given with MarkerOptions.extraInfo, or null. */
    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Takes the marker off the map; does nothing when it is already off. */
    public void remove() {
        map.removeMarker(this);
    }
}
