// Stand-in for the Baidu map SDK's BaiduMap, drawn with plain views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one map view (centre, zoom, markers) on a plain Web-Mercator projection with 256 px tiles. It
 * fills its host view with a map surface (child 0), the markers (one ImageView each), a scale label and zoom
 * buttons.
 */
public class BaiduMap {

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    // Reasons given to onMapStatusChangeStart(MapStatus, int).
    private static final int REASON_DRAG = 1;
    private static final int REASON_ZOOM_BUTTON = 2;
    private static final int REASON_APP = 3;

    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double EARTH_RADIUS = 6378137;
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    private final FrameLayout host;
    private final View surface;
    private final TextView scaleView;
    private final LinearLayout zoomControls;
    private final List<Marker> markers = new ArrayList<>();

    // The map opens on Beijing at city scale until it is moved.
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12f;

    private OnMapStatusChangeListener statusListener;
    private OnMapClickListener clickListener;
    private OnMarkerClickListener markerListener;

    BaiduMap(FrameLayout host) {
        this.host = host;
        Context context = host.getContext();
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        surface = new View(context) {
            private final Paint gridPaint = new Paint();
            private float downX, downY, lastX, lastY, tapX, tapY;
            private boolean dragging, tapped;

            {
                gridPaint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
                gridPaint.setStrokeWidth(1f);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = lastX = x;
                        downY = lastY = y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                            dragging = true;
                            changeStarted(REASON_DRAG);
                        }
                        if (dragging) {
                            panBy(lastX - x, lastY - y);
                            lastX = x;
                            lastY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragging) {
                            dragging = false;
                            changeFinished();
                        } else {
                            tapped = true;
                            tapX = x;
                            tapY = y;
                            performClick();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging) {
                            dragging = false;
                            changeFinished();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }

            /** A tap reports its point; a click without a touch (performClick from code) reports the centre. */
            @Override
            public boolean performClick() {
                super.performClick();
                LatLng point = tapped ? fromScreen(tapX, tapY) : target;
                tapped = false;
                if (clickListener != null) {
                    // Every tap goes to onMapClick because no POIs are drawn, so onMapPoiClick is
                    // never called. The Baidu map calls it when a labelled place is tapped.
                    clickListener.onMapClick(point);
                }
                return true;
            }

            /** Plain ground with the tile borders of the current level, so moves and zooms can be seen. */
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
                double tile = TILE_SIZE * Math.pow(2, zoom - Math.floor(zoom));
                double worldSize = worldSize();
                double left = projectX(target.longitude, worldSize) - getWidth() / 2.0;
                double top = projectY(target.latitude, worldSize) - getHeight() / 2.0;
                for (double x = -positiveModulo(left, tile); x < getWidth(); x += tile) {
                    canvas.drawLine((float) x, 0, (float) x, getHeight(), gridPaint);
                }
                for (double y = -positiveModulo(top, tile); y < getHeight(); y += tile) {
                    canvas.drawLine(0, (float) y, getWidth(), (float) y, gridPaint);
                }
            }
        };
        surface.setClickable(true);
        host.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int margin = dp(8);
        scaleView = new TextView(context);
        scaleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        scaleView.setTextColor(Color.DKGRAY);
        scaleView.setBackgroundColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
        scaleView.setPadding(dp(4), dp(1), dp(4), dp(1));
        FrameLayout.LayoutParams scaleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        scaleParams.setMargins(margin, margin, margin, margin);
        host.addView(scaleView, scaleParams);

        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(zoomButton(context, "+", 1), new LinearLayout.LayoutParams(dp(40), dp(40)));
        zoomControls.addView(zoomButton(context, "−", -1), new LinearLayout.LayoutParams(dp(40), dp(40)));
        FrameLayout.LayoutParams zoomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        zoomParams.setMargins(margin, margin, margin, margin);
        host.addView(zoomControls, zoomParams);

        updateScale();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    /** The current centre, zoom and the area the view shows. */
    public MapStatus getMapStatus() {
        double width = viewWidth();
        double height = viewHeight();
        LatLngBounds bound = new LatLngBounds(fromScreen(width, 0), fromScreen(0, height));
        return new MapStatus(target, zoom, bound);
    }

    /** Applies the update at once; the status listener hears start, change and finish. */
    public void setMapStatus(MapStatusUpdate update) {
        apply(update, REASON_APP);
    }

    /** Like setMapStatus: the stand-in does not animate, the move is done when the call returns. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update, REASON_APP);
    }

    /** Adds a marker (MarkerOptions is the only kind of overlay the stand-in draws). */
    public Overlay addOverlay(OverlayOptions options) {
        if (!(options instanceof MarkerOptions)) {
            // Polylines, polygons, circles, text and other overlay options make this throw, while
            // the Baidu map adds and draws them.
            throw new IllegalArgumentException("only MarkerOptions can be added");
        }
        MarkerOptions markerOptions = (MarkerOptions) options;
        if (markerOptions.position == null) {
            throw new IllegalArgumentException("marker position is null");
        }
        ImageView view = new ImageView(host.getContext());
        if (markerOptions.icon != null && markerOptions.icon.resourceId != 0) {
            view.setImageResource(markerOptions.icon.resourceId);
        }
        final Marker marker = new Marker(this, view, markerOptions);
        view.setTag(marker);
        view.setContentDescription("地图标记");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerListener != null) {
                    markerListener.onMarkerClick(marker);
                }
            }
        });
        // Markers sit above the surface and below the scale label and zoom buttons.
        host.addView(view, host.indexOfChild(scaleView), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        markers.add(marker);
        place(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            removeMarker(marker);
        }
    }

    void removeMarker(Marker marker) {
        if (markers.remove(marker)) {
            host.removeView(marker.view);
        }
    }

    void showScaleControl(boolean show) {
        scaleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The host was laid out: its size may have changed, so the markers are placed again. */
    void hostLaidOut() {
        for (Marker marker : markers) {
            place(marker);
        }
    }

    void destroy() {
        clear();
        statusListener = null;
        clickListener = null;
        markerListener = null;
    }

    private Button zoomButton(Context context, String text, final int step) {
        Button button = new Button(context);
        button.setText(text);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply(new MapStatusUpdate(null, zoom + step), REASON_ZOOM_BUTTON);
            }
        });
        return button;
    }

    private void apply(MapStatusUpdate update, int reason) {
        if (update == null) {
            return;
        }
        changeStarted(reason);
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        moved();
        changeFinished();
    }

    /** Moves the centre by a distance in screen pixels. */
    private void panBy(double dx, double dy) {
        double worldSize = worldSize();
        double x = projectX(target.longitude, worldSize) + dx;
        double y = Math.max(0, Math.min(worldSize, projectY(target.latitude, worldSize) + dy));
        target = new LatLng(unprojectY(y, worldSize), unprojectX(x, worldSize));
        moved();
    }

    private void moved() {
        for (Marker marker : markers) {
            place(marker);
        }
        surface.invalidate();
        updateScale();
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
        }
    }

    private void changeStarted(int reason) {
        if (statusListener != null) {
            MapStatus status = getMapStatus();
            statusListener.onMapStatusChangeStart(status);
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(status, reason);
            }
        }
    }

    private void changeFinished() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /** Puts the marker's view so that its anchor point lies on the marker's position. */
    private void place(Marker marker) {
        ImageView view = marker.view;
        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        if ((width == 0 || height == 0) && view.getDrawable() != null) {
            width = view.getDrawable().getIntrinsicWidth();
            height = view.getDrawable().getIntrinsicHeight();
        }
        double worldSize = worldSize();
        double dx = projectX(marker.position.longitude, worldSize) - projectX(target.longitude, worldSize);
        // Take the copy of the world nearest to the centre.
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        double dy = projectY(marker.position.latitude, worldSize) - projectY(target.latitude, worldSize);
        view.setTranslationX((float) (viewWidth() / 2 + dx - marker.anchorX * Math.max(width, 0)));
        view.setTranslationY((float) (viewHeight() / 2 + dy - marker.anchorY * Math.max(height, 0)));
    }

    /** Ground length of a bar of at most 80 dp at the centre, rounded down to 1, 2 or 5 times a power of ten. */
    private void updateScale() {
        double metersPerPixel = Math.cos(Math.toRadians(target.latitude)) * 2 * Math.PI * EARTH_RADIUS / worldSize();
        double maxMeters = metersPerPixel * dp(80);
        double power = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        double meters = power;
        if (5 * power <= maxMeters) {
            meters = 5 * power;
        } else if (2 * power <= maxMeters) {
            meters = 2 * power;
        }
        long rounded = Math.round(meters);
        scaleView.setText(rounded >= 1000 ? (rounded / 1000) + "公里" : Math.max(rounded, 1) + "米");
    }

    /** The point shown at a place on the view, in view pixels. */
    private LatLng fromScreen(double x, double y) {
        double worldSize = worldSize();
        double worldX = projectX(target.longitude, worldSize) + x - viewWidth() / 2;
        double worldY = projectY(target.latitude, worldSize) + y - viewHeight() / 2;
        return new LatLng(unprojectY(worldY, worldSize), unprojectX(worldX, worldSize));
    }

    /** The view's size; before it is laid out, the screen's size. */
    private double viewWidth() {
        return host.getWidth() > 0 ? host.getWidth() : host.getResources().getDisplayMetrics().widthPixels;
    }

    private double viewHeight() {
        return host.getHeight() > 0 ? host.getHeight() : host.getResources().getDisplayMetrics().heightPixels;
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                host.getResources().getDisplayMetrics()));
    }

    private static double projectX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    private static double projectY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private static double unprojectX(double x, double worldSize) {
        return positiveModulo(x / worldSize * 360, 360) - 180;
    }

    private static double unprojectY(double y, double worldSize) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
    }

    private static double positiveModulo(double value, double modulus) {
        double result = value % modulus;
        return result < 0 ? result + modulus : result;
    }
}
