/*
 * Base for map overlay managers. A subclass supplies its options through getOverlayOptions, and
 * drawOverlays clears what was drawn before, adds every option to the map and records the
 * resulting overlays in the same order. That order lets getIndexOfMarker map a tapped marker back
 * to a position in the subclass's data. zoomToSpan fits the camera around the recorded markers,
 * and clear removes the overlays and hides the popup.
 */
package com.galbevio.ykt.maputil;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.galbevio.ykt.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象类，对应与overlay原型的类
 */
public abstract class NinjaOverlayManager {
    public static final String EXTRA_INFO_TAG = "EXTRA_INFO_TAG";
    protected final BaiduMap mBaiduMap;
    protected final MapActivity mHostActivity;
    protected final MapView mMapView;

    /**
     * Holds the options from the latest draw; clearOverlays empties it, so it never accumulates
     * across draws.
     */
    protected ArrayList<OverlayOptions> mOverlayOptionList;
    /**
     * Overlays added to the map, index-aligned with mOverlayOptionList.
     */
    public ArrayList<Overlay> mOverlayList;
    protected int mLineLastSelection = -1;
    protected TextView mPopupSubText;
    protected TextView mPopupText;
    protected View mPopupLayout;

    public NinjaOverlayManager(MapView mapView, MapActivity hostActivity) {
        mMapView = mapView;
        mBaiduMap = mapView.getMap();
        mHostActivity = hostActivity;
        if (mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<>();
        }
        if (mOverlayList == null) {
            mOverlayList = new ArrayList<>();
        }
    }

    public abstract BitmapDescriptor buildBitmapDescriptor();

    public void zoomToSpan() {
        if (mOverlayList != null) {
            zoomToSpan(mOverlayList);
        }
    }

    /**
     * Fits the camera to the positions of the Marker overlays only; polylines and other shapes are
     * ignored. A null or empty list leaves the map unchanged.
     */
    public void zoomToSpan(List<Overlay> overlays) {
        if (mBaiduMap != null) {
            if (overlays == null) {
                return;
            }
            if (overlays == null || overlays.isEmpty()) {

                return;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    public final OverlayOptions getOverlayOption(LatLng ll, BitmapDescriptor bitmapDescriptor) {
        return NinjaOverlayManager.getOverlayOption(ll, bitmapDescriptor, null);
    }

    /**
     * Every marker made here shares zIndex 12 and a centred anchor; a null position returns null
     * instead of a marker.
     */
    public static final OverlayOptions getOverlayOption(LatLng ll, BitmapDescriptor bitmapDescriptor, @Nullable Bundle extraInfo) {
        MarkerOptions markerOptions = null;
        if (ll != null) {
            markerOptions = new MarkerOptions().position(ll).zIndex(12).anchor(0.5f, 0.5f)
                    .icon(bitmapDescriptor);
            if (extraInfo != null) {
                markerOptions.extraInfo(extraInfo);
            }
        }
        return markerOptions;
    }

    protected abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Clears first, so repeated calls replace the drawn overlays rather than stack them. A null
     * from getOverlayOptions leaves the map empty.
     */
    public void drawOverlays() {
        if (mBaiduMap != null) {
            clearOverlays();//避免重复添加
            List<OverlayOptions> overlayOptions = getOverlayOptions();
            if (overlayOptions != null) {
                mOverlayOptionList.addAll(overlayOptions);
            }
            for (OverlayOptions option : mOverlayOptionList) {
                Overlay overlay = mBaiduMap.addOverlay(option);
                overlay.getExtraInfo();
                mOverlayList.add(overlay);
            }
        }
    }

    /**
     * Removes each overlay from the map before emptying the lists, so markers from an earlier draw
     * do not stay visible.
     */
    public void clearOverlays() {
        if (mOverlayList != null) {
            for (Overlay over : mOverlayList) {
                over.remove();
            }
            mOverlayList.clear();
        }
        if (mOverlayOptionList != null) {
            mOverlayOptionList.clear();
        }
    }

    /**
     * Hides whatever info window the map shows; both line-detail managers override it to hide only
     * a popup they opened.
     */
    @Deprecated
    public void hidePopWindow() {
        if (mBaiduMap != null) {
            mBaiduMap.hideInfoWindow();
        }
    }

    /**
     * Returns the marker's position in draw order, or -1 when it is not one of this manager's
     * overlays. For the station line manager, station markers come first in station order, so the
     * result is the station index that onBusStationClick expects.
     */
    public int getIndexOfMarker(Marker marker) {
        return mOverlayList == null ? -1 : mOverlayList.indexOf(marker);
    }

    /**
     * Calls the overridable hidePopWindow, so each subclass hides only its own popup.
     */
    public void clear() {
        clearOverlays();
        hidePopWindow();
    }
}
