package com.galbevio.ykt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.R;
import com.galbevio.ykt.model.LocationManager;
import com.galbevio.ykt.util.Toaster;

/**
 * Base of the screens with a map: the map views, the location client (this activity is its
 * listener) and a scheduler that broadcasts an action at a fixed interval.
 */
public abstract class MapActivity extends BootstrapActivity implements BDLocationListener {

    static final float DEFAULT_MAP_ZOOM_LEVEL = 16f;

    enum DISPLAY_TYPE {
        /** The map alone. */
        CLEAN,
        /** The map with the nearby lines. */
        DETAIL
    }

    MapView mMapView;
    BaiduMap mBaiduMap;
    ImageView mMarkPin;
    ViewGroup pinWrapper;
    View relocateImage;
    View favouriteImage;
    View toolbar;
    BroadcastReceiver mReceiver;
    LocationClient mLocClient;

    private final Handler schedulerHandler = new Handler();
    private Runnable schedulerTask;
    private String schedulerAction;

    /**
     * Starts locating at once, with a fix every scanSpanMillis, in bd09ll.
     */
    void initLocationClient(int scanSpanMillis) {
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpanMillis);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Stores a good fix; a failed one has both coordinates at Double.MIN_VALUE.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null && location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) {
            LocationManager.getInstance().onReceiveLocation(location);
        }
    }

    void centerLocation(LatLng location) {
        if (location != null && mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(location).build()));
        }
    }

    LatLng getCenterPointOfMap() {
        return mBaiduMap == null ? null : mBaiduMap.getMapStatus().target;
    }

    /**
     * These screens never switch to the map alone.
     */
    DISPLAY_TYPE getDisplayTypeNow() {
        return DISPLAY_TYPE.DETAIL;
    }

    boolean isNetworkAvailable(boolean showTip) {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && showTip) {
            Toaster.showShort(this, R.string.your_network_is_not_available);
        }
        return available;
    }

    /**
     * Broadcasts the action every intervalSeconds until stopScheduler.
     */
    void startScheduler(int intervalSeconds, String action) {
        stopScheduler();
        schedulerAction = action;
        final long intervalMillis = intervalSeconds * 1000L;
        schedulerTask = new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(schedulerAction));
                schedulerHandler.postDelayed(this, intervalMillis);
            }
        };
        schedulerHandler.postDelayed(schedulerTask, intervalMillis);
    }

    void stopScheduler() {
        if (schedulerTask != null) {
            schedulerHandler.removeCallbacks(schedulerTask);
            schedulerTask = null;
        }
    }

    /**
     * Listens for the scheduler's action and calls onSchedulerFired.
     */
    protected void registerSchedulerReceiver() {
        unregisterSchedulerReceiver();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSchedulerFired();
            }
        };
        registerReceiver(mReceiver, new IntentFilter(schedulerAction));
    }

    protected void unregisterSchedulerReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    protected abstract void onSchedulerFired();

    /**
     * Called once mBaiduMap is set; subclasses add their listeners.
     */
    protected void setupBaiduMap() {
    }

    @Override
    protected void onDestroy() {
        stopScheduler();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}
