// Stand-in for the Baidu Map SDK (a renderer, not to be had here): keeps the map status and the overlays, and
// reports status changes, drags, taps and marker taps to the listeners. It draws nothing.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private static final double METRES_PER_DEGREE = 111320d;
    private static final float TOUCH_SLOP_PX = 8f;
    private static final float MARKER_HIT_PX = 40f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
    final List<Overlay> overlays = new ArrayList<>();
    private OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    BaiduMap() {
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
        reportStatusChange(true, true, true);
    }

    /** The status is taken at once; the listener hears of it from the main looper, as after an animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportStatusChange(true, true, true);
            }
        });
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
    }

    public void hideInfoWindow() {
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void clear() {
        handler.removeCallbacksAndMessages(null);
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        touchListener = null;
        statusChangeListener = null;
        markerClickListener = null;
        mapClickListener = null;
    }

    /** A drag pans the map; a tap hits the nearest marker within reach, or else the map. */
    boolean onTouch(MotionEvent event, int width, int height) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > TOUCH_SLOP_PX) {
                    dragging = true;
                    reportStatusChange(true, false, false);
                }
                if (dragging) {
                    status = new MapStatus(toLatLng(lastX - x + width / 2f, lastY - y + height / 2f, width, height), status.zoom);
                    lastX = x;
                    lastY = y;
                    reportStatusChange(false, true, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    reportStatusChange(false, false, true);
                } else {
                    onTap(x, y, width, height);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    reportStatusChange(false, false, true);
                }
                break;
        }
        return true;
    }

    private void onTap(float x, float y, int width, int height) {
        LatLng point = toLatLng(x, y, width, height);
        double reach = MARKER_HIT_PX * metresPerPixel();
        Marker hit = null;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && ((Marker) overlay).getPosition() != null) {
                double d = DistanceUtil.getDistance(point, ((Marker) overlay).getPosition());
                if (d <= reach) {
                    reach = d;
                    hit = (Marker) overlay;
                }
            }
        }
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    private void reportStatusChange(boolean start, boolean change, boolean finish) {
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener == null) {
            return;
        }
        if (start) {
            listener.onMapStatusChangeStart(status);
        }
        if (change) {
            listener.onMapStatusChange(status);
        }
        if (finish) {
            listener.onMapStatusChangeFinish(status);
        }
    }

    /** About one metre a pixel at zoom 18, doubling with each level out. */
    private double metresPerPixel() {
        return Math.pow(2, 18 - status.zoom);
    }

    private LatLng toLatLng(float x, float y, int width, int height) {
        LatLng centre = status.target;
        double mpp = metresPerPixel();
        double lat = centre.latitude - (y - height / 2f) * mpp / METRES_PER_DEGREE;
        double lng = centre.longitude + (x - width / 2f) * mpp / (METRES_PER_DEGREE * Math.cos(Math.toRadians(centre.latitude)));
        return new LatLng(lat, lng);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }
}
