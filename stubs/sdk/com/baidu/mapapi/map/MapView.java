// Stand-in for the Baidu map SDK's MapView: a FrameLayout holding one BaiduMap (see BaiduMap for what it shows).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        map.showScaleControl(show);
    }

    public void showZoomControls(boolean show) {
        map.showZoomControls(show);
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
