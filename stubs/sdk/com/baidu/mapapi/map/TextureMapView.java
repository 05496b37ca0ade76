// Stand-in for the Baidu map SDK's TextureMapView.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding one BaiduMap; child 0 is the map surface that takes touches (see BaiduMap for what it
 * shows).
 */
public class TextureMapView extends FrameLayout {
    /**
     * Unlike the SDK's TextureMapView, this one has no showScaleControl or showZoomControls.
     */
    private final BaiduMap map;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        // Nothing runs between draws, so there is nothing to restart.
    }

    public void onPause() {
        // Nothing runs between draws, so there is nothing to pause.
    }

    /** Removes the markers and drops the map's listeners. */
    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.hostLaidOut();
    }
}
