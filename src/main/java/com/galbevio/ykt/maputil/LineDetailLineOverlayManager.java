/*
 * Draws one bus line on the line detail map: a marker per station plus a polyline through the
 * route steps, all in one tint colour. setData supplies the line info and the current connecting
 * line. The base drawOverlays then calls getOverlayOptions to build the markers and the path. A
 * station tap opens a popup naming the stop and pans the map to it, and hidePopWindow removes only
 * the popup this manager opened.
 */
package com.galbevio.ykt.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.ui.MapActivity;
import com.galbevio.ykt.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 线路详情中的线路与站点覆盖物
 */
public class LineDetailLineOverlayManager extends NinjaOverlayManager {

    TextView mPopupText;
    View mPopupLayout;
    InfoWindow mInfoWindow;
    /**
     * Default tint is read from resources when the object is built; the public constructor and
     * setTintColor overwrite it.
     */
    int mTintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_station_tint_color);
    private BusLineInfo mBusLineInfo = null;
    private ConnectingLine currentLine = null;
    private WeakReference<Bitmap> busCache;

    private LineDetailLineOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    public LineDetailLineOverlayManager(MapView mapView, MapActivity hostActivity, int tintColor) {
        super(mapView, hostActivity);
        this.mTintColor = tintColor;
    }

    /**
     * No shared icon is needed here, because getOverlayOptions builds each station bitmap itself,
     * so this returns null.
     */
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    /**
     * Stores references only. Call it before drawing or handling clicks, since getOverlayOptions
     * and onBusStationClick read the line info. The current line is read only for the middle
     * stations of lines with more than two stops.
     */
    public void setData(BusLineInfo result, ConnectingLine currentLine) {
        mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    /**
     * 重写这个方法的目的：起始点和终点与其他点有区别
     */
    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        // Null here makes the base drawOverlays add nothing. An empty station list returns an
        // empty list, so the route polyline is skipped too.
        List<OverlayOptions> overlayOptions = null;
        if (mBusLineInfo == null || mBusLineInfo.getStation_list() == null) {
            overlayOptions = null;
        } else {
            overlayOptions = new ArrayList<>();
            List<BusLineInfo.Station> stations = getStationList();
            if (stations == null || stations.size() == 0) return overlayOptions;
            for (int i = 0; i < stations.size(); i++) {
                BusLineInfo.Station station = stations.get(i);
                // With three or more stations, the first gets the start icon and the last the end
                // icon. A middle station whose idx equals the current line's station index gets
                // drawDoubleCircle with false, and the others get true. For five stations and
                // station index 2, positions 0 and 4 get the icons and idx 2 gets the false
                // circle. With one or two stations, every stop gets the true circle.
                if (stations.size() > 2) {
                    if (i == 0) {//起始点
                        overlayOptions.add(buildFirstStationOverlayOption(new LatLng(station.getLatitude(), station.getLongitude())));
                    } else if (i == stations.size() - 1){
                        overlayOptions.add(buildLastStationOverlayOption(new LatLng(station.getLatitude(), station.getLongitude())));
                    } else if (station.idx == currentLine.getStation_index()) {
                        //如果是目标站点
                        Bitmap tintBmp = ViewUtils.getInstance().drawDoubleCircle(mTintColor, false);
                        overlayOptions.add(getOverlayOption(new LatLng(station.latitude, station.longitude), BitmapDescriptorFactory.fromBitmap(tintBmp)));
                    } else {
                        Bitmap tintBmp = ViewUtils.getInstance().drawDoubleCircle(mTintColor, true);
                        overlayOptions.add(getOverlayOption(new LatLng(station.latitude, station.longitude), BitmapDescriptorFactory.fromBitmap(tintBmp)));
                    }
                } else {
                    Bitmap tintBmp = ViewUtils.getInstance().drawDoubleCircle(mTintColor, true);
                    overlayOptions.add(getOverlayOption(new LatLng(station.latitude, station.longitude), BitmapDescriptorFactory.fromBitmap(tintBmp)));
                }
            }
            List<LatLng> points = new ArrayList<>();

            List<BusLineInfo.Step> routes = getRouteList();
            // Route points follow the step list order, not the station list.
            for (BusLineInfo.Step step : routes) {
                points.add(new LatLng(step.latitude, step.longitude));
            }
            if(points.size() > 0) {
                // The line is added only when there is at least one step; zIndex 0 keeps it below
                // the station markers at zIndex 12.
                overlayOptions.add(new PolylineOptions().width(10).color(mTintColor).zIndex(0).dottedLine(false).points(points));
            }
        }
        return overlayOptions;
    }

    /**
     * Start marker from icon_starting_point decoded at full size (inSampleSize 1), then scaled to
     * three quarters. It is centred on the station with the same zIndex 12 as other markers.
     */
    private OverlayOptions buildFirstStationOverlayOption(LatLng stationLocation) {
        MarkerOptions markerOptions = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_starting_point, options);
        // Both sides are truncated after scaling, so a 75 by 50 icon becomes 56 by 37.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int) (bitmap.getHeight() * 0.75), true);
        markerOptions = new MarkerOptions().position(stationLocation).zIndex(12).anchor(0.5f ,0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return markerOptions;
    }

    /**
     * End marker from icon_end_point, with the same decoding, scaling, anchor and zIndex as the
     * start marker.
     */
    private OverlayOptions buildLastStationOverlayOption(LatLng stationLocation) {
        MarkerOptions markerOptions = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_end_point, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.75), (int)(bitmap.getHeight() * 0.75), true);
        markerOptions = new MarkerOptions().position(stationLocation).zIndex(12).anchor(0.5f ,0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        return markerOptions;
    }

    /**
     * Builds a marker whose icon is rendered from an inflated layout, with its foreground image
     * tinted by mTintColor. The map view is passed as parent only to resolve layout parameters,
     * not to attach the view.
     */
    private OverlayOptions buildCurrentStationOverlayOption(LatLng stationLocation) {
        MarkerOptions markerOptions = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        View view = LayoutInflater.from(mHostActivity).inflate(R.layout.line_detail_recent_icon_in_map, mMapView, false);
        ImageView iv = (ImageView) view.findViewById(R.id.recent_icon_fore);
        iv.setColorFilter(mTintColor);
        markerOptions = new MarkerOptions().position(stationLocation).zIndex(12).anchor(0.5f ,0.5f)
                .icon(BitmapDescriptorFactory.fromView(view));
        return markerOptions;
    }

    private List<BusLineInfo.Step> getRouteList() {
        return mBusLineInfo.getStep_list();
    }

    /**
     * Shows a popup with the stop name at the station at stationIndex, then pans the map to centre
     * it. stationIndex is a station list position, which matches the marker order from
     * getOverlayOptions. The popup view is inflated once and reused. stationIndex must be
     * non-negative, and an index at or past the list size only logs. Always returns false.
     */
    public boolean onBusStationClick(int stationIndex) {
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }
        if (getStationList() != null && stationIndex < getStationList().size()) {
            BusLineInfo.Station station = getStationList().get(stationIndex);
            if (station == null) {
                Timber.e("error station clicked, index:" + stationIndex);
            }
            mPopupText.setText(station.stop_name);
            // Keeping the window in mInfoWindow lets hidePopWindow know this manager has a popup
            // open.
            mInfoWindow = new InfoWindow(mPopupLayout, new LatLng(station.latitude, station.longitude), -13);
            mBaiduMap.showInfoWindow(mInfoWindow);

            /* 让InfoWindow中的文字位于屏幕的中央位置*/
            LatLng ll = new LatLng(station.latitude, station.longitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            // A failing animation only prints its stack trace, and the popup stays shown.
            try {
                mBaiduMap.animateMapStatus(mMapStatusUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Timber.e("error station click");
        }
        return false;
    }

    private List<BusLineInfo.Station> getStationList() {
        return mBusLineInfo.getStation_list();
    }

    @Override
    public void hidePopWindow() {
        // Hides the popup only when this manager opened one, and clears the reference so a second
        // call does nothing.
        if (mInfoWindow != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }

    /**
     * Takes effect on the next getOverlayOptions call; markers already on the map keep their old
     * colour.
     */
    public void setTintColor(int tintColor) {
        this.mTintColor = tintColor;
    }
}
