/*
 * Draws one marker per live bus on the line detail map and shows a popup for a tapped bus.
 * drawOverlays stores the bus list, line info and current line through setData, then runs the base
 * redraw. That redraw clears the previous markers before getOverlayOptions builds new ones, so
 * each refresh replaces the old positions. The bus icon is decoded once and held through a weak
 * reference.
 */
package com.galbevio.ykt.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.ui.MapActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 实时车辆
 */
public class LineDetailRealTimeBusOverlayManager extends NinjaOverlayManager {

    InfoWindow mInfoWindow;
    /**
     * Default marker tint comes from resources; the public constructor overwrites it.
     */
    int mTintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_real_time_bus_tint_color);

    private BusLineInfo mBusLineInfo;
    private List<RealTimeBus> mBuses;
    private ConnectingLine currentLine;
    private WeakReference<Bitmap> busCache;

    private static final boolean SHOW_STATION_IN_STEP_LIST = false;

    private LineDetailRealTimeBusOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    /**
     * Chains to the private constructor, then replaces the resource default tint.
     */
    public LineDetailRealTimeBusOverlayManager(MapView mapView, MapActivity hostActivity, int tintColor) {
        this(mapView, hostActivity);
        this.mTintColor = tintColor;

    }

    /**
     * index is a position in the bus list passed to setData; an index outside that list throws.
     * The popup shows the bus plate, the current line's station name (the terminal for a line
     * opened from search, which has no station), the stop distance and the display time.
     */
    public boolean onRealTimeBusClick(int index) {
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }

        RealTimeBus car = mBuses.get(index);
        if (car == null) {
            Timber.e("error station clicked, index:" + index);
        }
        String stationName = currentLine.getCurrentStationName();
        // With plate A123, station X, stopdis 3 and display time 5, the popup reads 车牌[A123], a
        // line break, then 距离[X][3]站,预计[5]分钟.
        String popMsg = String.format("车牌[%s]\n距离[%s][%s]站,预计[%s]分钟", car.getPlate(),
                stationName != null ? stationName : currentLine.getTerminal(), car.getStopdis(), car.getDisplayTime());
        mPopupText.setText(popMsg);
        /* 让InfoWindow中的文字位于屏幕的中央位置*/
        LatLng ll = car.getLocation().toLatLng();
        int deltaY = -31;
        mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
        mBaiduMap.showInfoWindow(mInfoWindow);
        MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // Centres the map on the tapped bus; the method always returns false.
        mBaiduMap.animateMapStatus(mMapStatusUpdate);
        return false;
    }

    /**
     * Keeps references only. mBuses must be non-null before getOverlayOptions or
     * onRealTimeBusClick run, since both read it without a check.
     */
    public void setData(List<RealTimeBus> cars, BusLineInfo result, ConnectingLine currentLine) {
        this.mBuses = cars;
        this.mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    public void drawOverlays(List<RealTimeBus> buses, BusLineInfo busLineInfo, ConnectingLine currentLine) {
        setData(buses, busLineInfo, currentLine);
        super.drawOverlays();
    }

    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        // On first use, or after the cached bitmap has been collected, decodes the bus icon and
        // wraps it directly. Otherwise each call wraps a fresh immutable copy of the cached
        // bitmap, so every marker gets its own bitmap object.
        BitmapDescriptor descriptor;
        if (busCache == null || busCache.get() == null) {
            Bitmap bitmapNew = BitmapFactory.decodeResource(BootstrapApplication.getInstance().getResources(), R.drawable.icon_line_bus);
            busCache = new WeakReference<>(bitmapNew);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
        } else {
            Bitmap bitmap = busCache.get();
            Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), false);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
        }
        return descriptor;
    }

    @Override
    protected List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // Buses without a location get no marker, and each marker builds its own descriptor.
        for (RealTimeBus bus : mBuses) {
            if (bus.getLocation() != null)
            options.add(getOverlayOption(bus.getLocation().toLatLng(), buildBitmapDescriptor()));

        }
        return options;
    }

    @Override
    public void hidePopWindow() {
        // Hides only a popup this manager opened and forgets it, so repeated calls do nothing
        // further.
        if (mInfoWindow != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }

    public void setTintColor(int tintColor) {
        this.mTintColor = tintColor;
    }
}
