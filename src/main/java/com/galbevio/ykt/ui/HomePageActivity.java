/*
 * Drives the home screen: a map sits behind a line list whose blank header passes touches to the
 * map, and the two scroll together with a parallax offset. When the map stops moving, its center
 * is reverse-geocoded; the result sets the address hint, may switch the current city, and starts a
 * nearby-station request whose lines refill the LineListDataWrapper the adapter reads. Once lines
 * arrive, real-time bus data is fetched per line, and a scheduler broadcast repeats that fetch
 * while the activity is resumed. Menu and grid taps open wallet, payment QR, balance and password
 * screens, asking for a login first where needed.
 */
package com.galbevio.ykt.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.core.Constants;
import com.galbevio.ykt.core.ExtDatabase;
import com.galbevio.ykt.core.UserNotLoginException;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineResponse;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.FirstRecvLocEvent;
import com.galbevio.ykt.entity.HeaderResponse;
import com.galbevio.ykt.entity.LoadingStatus;
import com.galbevio.ykt.entity.PrivilegeResponse;
import com.galbevio.ykt.entity.QRCodeResponse;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.entity.GalbevioBusStationResponse;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.entity.GalbevioResponse;
import com.galbevio.ykt.model.BusRealTimeProvider;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.model.LocationManager;
import com.galbevio.ykt.model.GalbevioCityManager;
import com.galbevio.ykt.model.GalbevioUserPoiRecorder;
import com.galbevio.ykt.ui.view.HeaderUntouchableListView;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.SelectableList;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;

import timber.log.Timber;

public class HomePageActivity extends MapActivity {

    /**
     * lastCityName starts with this value, so the first geocoded city whose name differs from it
     * starts a city change.
     */
    public static final String DEFAULT_CITY_NAME = "";
    /**
     * Created in onCreate and set to null in onDestroy; afterScrollMap and onFirstRecvLocEvent
     * check it for null, so they do nothing after destruction.
     */
    GeoCoder mGeoCoder;
    private HomePageLineListAdapter mAdapter;
    /** 上一次home的时间**/
    private Long mLastPauseTime;
    /**
     * Shared with the adapter, which reads stations and lines from it; the activity refills its
     * collections in place instead of replacing them, so both keep seeing the same objects.
     */
    HomePageLineListAdapter.LineListDataWrapper mLineListDataWrapper = new HomePageLineListAdapter.LineListDataWrapper();
    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mLineListView;
    private View listHeader;
    /**
     * Null until the first scrollListViewIfTooNarrow call, so that call always applies a layout;
     * later calls return early while the chosen mode stays the same.
     */
    private MapHeightMode mMapHeightMode;
    /**
     * Any mode other than HOMEPAGE makes scrollListViewIfTooNarrow pick NO_LINE whatever the line
     * count.
     */
    public UIMode uiMode = UIMode.HOMEPAGE;
    /**
     * Most recent valid fix from onReceiveLocation; while it is null, the relocate button restarts
     * the location client instead of centering the map.
     */
    private BDLocation mMyLastLocation;
    @Bind(R.id.center_popup_layout)
    public View centerPopup;
    /**
     * Set true just before a reverse-geocode request and back to false when any result arrives,
     * including a failed one.
     */
    private boolean isReversingGeoCode = false;
    public String lastCityName = DEFAULT_CITY_NAME;
    /**
     * Holds -1 until onCityChanged applies a city or the nearby-station request reads the id from
     * settings.
     */
    private long lastCityId = -1;
    /**
     * Static, so the last map center and its address outlive this instance; afterScrollMap sets
     * the center and the geocode result sets the address.
     */
    public static LatLng lastLocation;
    public static String lastLocationAddress;

    @Bind(R.id.route_image)
    public View routeImage;

    @Bind(R.id.my_location_text)
    TextView myLocationText;
    @Bind(R.id.baidumap_bundle)
    View mapContainer;
    @Bind(R.id.ll_address)
    ViewGroup addressLayout;

    /**
     * Cleared once the map has been centered on a known location, so only the first fix in
     * onReceiveLocation recenters the map.
     */
    private boolean firstReceiveLocation = true;

    /** 防止计算listview div时出现重复计算**/
    private Integer lineItemHeight;
    /**
     * menuItemHeight and lineItemHeight are measured once and reused; mapViewFullScreenHeight is
     * read from the map parent's bottom on first use and kept from then on.
     */
    private Integer menuItemHeight;
    private Integer mapViewFullScreenHeight;



    /**
     * Order matters: bindMapView must run before setupBaiduMap, which uses the map it binds. The
     * list header's touch handler and its post-layout callback also reach the map view, and they
     * only fire after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_galbevio);
        mGeoCoder = setupGeoCoder();
        setupListView();

        // Only created when absent; the adapter shares mLineListDataWrapper and receives the grid
        // and menu click handlers.
        if (mAdapter == null) {
            mAdapter = new HomePageLineListAdapter(this, mLineListDataWrapper, createGridListener(), createMenuListener());
        }
        mLineListView.setAdapter(mAdapter);
        bindMapView();
        setupBaiduMap();
        initLocationClient(GalbevioSettings.DEFAULT_SCAN_SPAN);
        // With a stored location, the map is centered at once and firstReceiveLocation is cleared,
        // so the first live fix does not move the map a second time.
        if (LocationManager.getInstance().getLastLocation() != null) {
            //使用最近的location作为中心点
            centerLocation(LocationManager.getInstance().getLastLocation());
            firstReceiveLocation = false;
        }
        customizeSearchView(myLocationText, addressLayout, null);

        // Debug builds only: a long press on the relocate button centers the map on a fixed
        // coordinate.
        if (GalbevioSettings.isDebug()) {
            relocateImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    centerLocation(new LatLng(28.662341, 121.427186));
                    return true;
                }
            });
        }
    }

    /**
     * The geocoder is destroyed and nulled, so later map moves and location events skip geocoding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
    }

    /**
     * The location text and the address row share one listener, and both open PoiSearchActivity.
     */
    private void customizeSearchView(TextView myLocationText, ViewGroup addressLayout, ViewGroup searchInputLayout) {
        View.OnClickListener poiSearchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePageActivity.this, PoiSearchActivity.class));
            }
        };
        myLocationText.setOnClickListener(poiSearchListener);
        addressLayout.setOnClickListener(poiSearchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        int repeatInterval = getResources().getInteger(R.integer.real_time_refresh_interval);
        long now = System.currentTimeMillis();
        // Refreshes at once when the pause lasted at least one interval. For example, with a 30 s
        // interval, a 45 s pause (45000 ≥ 30000 ms) fires a refresh. mLastPauseTime is null before
        // the first pause, so a fresh start waits for the scheduler instead.
        if (mLastPauseTime != null && now - mLastPauseTime >= repeatInterval * 1000) {
            onSchedulerFired();
        }

        // The scheduler and receiver started here are stopped and unregistered in onPause, so each
        // resume registers a new receiver.
        startScheduler(repeatInterval, "com.galbevio.ykt.refresh_real_time_action");
        registerSchedulerReceiver();

        //根据情况加载数据
        fetchDataIfNoData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScheduler();
        //注销广播
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        // The next onResume reads this to decide on an immediate refresh.
        mLastPauseTime = System.currentTimeMillis();
    }

    /**
     * Loads the lines near the map center after a short delay if no line data is present.
     */
    private void fetchDataIfNoData() {
        //数据为空,则请求网络
        if (mLineListDataWrapper.mLines == null || mLineListDataWrapper.mLines.isEmpty()) {
            //保证地图已就绪
            Timber.d("data set is empty, try to fetch nearby data");
            // The delay gives the map time to settle. The check is repeated inside the runnable
            // because a map move may have loaded lines in the meantime, and then no second request
            // is made.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mLineListDataWrapper.mLines == null || mLineListDataWrapper.mLines.isEmpty()) {
                        // Starts the same geocode-then-fetch path that a finished map move
                        // triggers.
                        afterScrollMap(getCenterPointOfMap());
                    }
                }
            }, 1200);
        }
    }

    /**
     * Handles the menu row. Paying needs a login and otherwise fetches a payment QR code; the
     * wallet and card-load screens open without a login check, and unknown ids are ignored.
     */
    private View.OnClickListener createMenuListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_pay:
                        if (!GalbevioLoginManager.getInstance().isLogin()) {
                            GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity.this).show();
                        } else {
                            fetchQRCode();
                        }
                        break;
                    case R.id.ll_wallet:
                        startActivity(new Intent(HomePageActivity.this, WalletActivity.class));
                        break;
                    case R.id.ll_real_card:
                        startActivity(new Intent(HomePageActivity.this, CardLoadGuideActivity.class));
                        break;
                }
            }
        };
    }

    /**
     * Returns a geocoder whose reverse results drive the page; forward results are ignored.
     * onDestroy destroys it.
     */
    public GeoCoder setupGeoCoder() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            // Runs for each request from afterScrollMap. The in-flight flag is cleared first, so
            // it resets even when the result is unusable.
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Timber.i("[ninja track]:onGetReverseGeoCodeResult " + (result == null ? null : result.getAddress()));
                isReversingGeoCode = false;
                // A null result, or one without address detail, only logs the error: the popup
                // stays hidden and no stations are fetched.
                if (result == null || result.getAddressDetail() == null) {
                    if (result != null && result.error != null) {
                        Timber.e("baidu reverse geo code error: error name is " + result.error.name());
                    }
                } else {
                    // Shows the center popup again after onMapStatusChangeStart hid it.
                    ViewUtils.setGone(centerPopup, false);

                    // When the located city differs from the last one, automatically change the city
                    ReverseGeoCodeResult.AddressComponent addressComponent = result
                            .getAddressDetail();
                    // Compares names, not ids; a name equal to lastCityName skips the database
                    // lookup entirely.
                    if (!lastCityName.equals(addressComponent.city)) {
                        Timber.i("change city from " + lastCityName + " to "
                                + addressComponent.city);
                        try {
                            ExtDatabase db = new ExtDatabase(HomePageActivity.this);
                            GalbevioCity city;
                            // The database is closed before onCityChanged runs, also when the
                            // lookup throws. If the city is not found, lastCityName stays the
                            // same, so the next geocode tries the change again.
                            try {
                                city = db.getCity(addressComponent.city);
                            } finally {
                                db.close();
                            }
                            if (city != null) {
                                if (HomePageActivity.DEFAULT_CITY_NAME.equals(lastCityName)) {
                                }
                                // needToCenterLocation is false, so the map keeps the geocoded
                                // center and only its zoom is reset.
                                onCityChanged(lastCityName, city, false);
                            }
                        } catch (Exception e) {
                            // A failure in opening the database or changing city is printed, and
                            // the address update below still runs.
                            e.printStackTrace();
                        }
                    }
                    // Joins district, street and street number with no separator; the same text is
                    // kept in lastLocationAddress.
                    String address = result.getAddressDetail().district + result.getAddressDetail().street + result.getAddressDetail().streetNumber;
                    myLocationText.setHint(address);
                    lastLocationAddress = address;
                    // In CLEAN display mode the address is updated, but no nearby lines are
                    // requested.
                    if (getDisplayTypeNow() != DISPLAY_TYPE.CLEAN) {
                        HomePageActivity.this.getLineStationsNearby();
                    }
                }
            }
        });
        return geoCoder;
    }

    /**
     * Adds a blank list header that forwards its touches to the map view.
     */
    private void setupListView() {
        // Inflated against the list without being attached, so it gets list layout params whose
        // height fixListHeaderYToAlignWithMapView and scrollListViewIfTooNarrow later set.
        listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header_homepage, mLineListView, false);
        mLineListView.addHeaderView(listHeader, null, true);
        // The header covers the map: touches on it go to the map view and are consumed, so the map
        // pans under the list.
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapView.onTouchEvent(event);
                return true;
            }
        });

        // Posted so it runs after the first layout, when global rects and the map parent's bottom
        // are known; the scroll listener is attached only then.
        mLineListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();
                mLineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    @TargetApi(21)
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // The header's top is used only while the header is the first visible
                        // item; once it scrolls out of view, the map keeps its last offset.
                        if (firstVisibleItem == 0) {
                            View firstChild = mLineListView.getChildAt(0);
                            if (firstChild != null) {
                                float top = firstChild.getTop();

                                // To create a parallax motion, map view move half the speed of list view
                                setTranslationYToMapViews(top);
                           }
                        }
                    }
                });
                // Applies the first height mode once the header size has been set.
                scrollListViewIfTooNarrow();
            }
        });

        // Returns false, so the list handles its own touches normally.
        mLineListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
    /**
     * top is zero or negative as the list scrolls up. For top = -200, the map and pin move -100,
     * while the relocate and favourite icons move -200 and stay with the list.
     */
    private void setTranslationYToMapViews(float top) {
        mMapView.setTranslationY(top/2);
        pinWrapper.setTranslationY(top/2);
        relocateImage.setTranslationY(top);
        favouriteImage.setTranslationY(top);
    }

    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();

        if (relocateImage != null)
            ViewUtils.setInvisible(relocateImage, false);
        if (favouriteImage != null)
            ViewUtils.setInvisible(favouriteImage, false);


        final LatLng defaultLocationInHomePage;
        try {
            // The default center is read from a two-item string array, latitude first and
            // longitude second; a missing or unparsable entry is ignored and the map keeps its
            // status.
            String[] defaultLocation = getResources().getStringArray(R.array.default_center_location_in_home_page);
            defaultLocationInHomePage = new LatLng(Double.valueOf(defaultLocation[0]), Double.valueOf(defaultLocation[1]));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(defaultLocationInHomePage).build()));
        } catch (Exception e) {
        }
        // Hides any info window as soon as the map is dragged.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    mBaiduMap.hideInfoWindow();
                }
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // The popup is hidden while the map moves, and the reverse-geocode result shows it
            // again.
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                ViewUtils.setGone(centerPopup, true);
            }

            public void onMapStatusChange(MapStatus mapStatus) {
            }

            // Each finished move starts the reverse geocode for the new center, which in turn
            // leads to the station request.
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                LatLng center = getCenterPointOfMap();
                afterScrollMap(center);
                getDisplayTypeNow();
            }
        });
    }

    /**
     * Binds the map views and sets the marker click listener.
     */
    private void bindMapView() {
        // Finds the map, the pin and the corner icons. setupBaiduMap, the parallax code and the
        // height-mode layout all use these fields, so this must run first.
        mMapView = (MapView) findViewById(R.id.bmapView);

        mMarkPin = (ImageView) findViewById(R.id.marker_pin);
        pinWrapper = (ViewGroup) findViewById(R.id.pin_wrapper);
        relocateImage = findViewById(R.id.relocate_card);
        favouriteImage = findViewById(R.id.favourite_iv);
        mMapView.showZoomControls(false);
        ViewUtils.setGone(pinWrapper, false);

        mBaiduMap = mMapView.getMap();
        // Returning false leaves default marker handling to the map.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (getDisplayTypeNow() != DISPLAY_TYPE.DETAIL) {
                }
                return false;
            }
        });
    }

    /**
     * Measures the list items and sizes the list header to fit the map view.
     */
    private void fixListHeaderYToAlignWithMapView() {
        Rect mapR = new Rect();
        Rect headerR = new Rect();
        Rect listViewR = new Rect();
        mMapView.getGlobalVisibleRect(mapR);

        listHeader.getGlobalVisibleRect(headerR);
        mLineListView.getDrawingRect(listViewR);
        int alignOffset = mapR.bottom - headerR.bottom;

        View lineItem = LayoutInflater.from(this).inflate(R.layout.line_list_item_bus_viewpage, null, false);
        lineItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View menuItem = LayoutInflater.from(this).inflate(R.layout.line_list_item_menu_with_header, null, false);
        menuItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Items are measured with UNSPECIFIED specs, giving their natural heights;
        // scrollListViewIfTooNarrow reuses these instead of measuring again.
        lineItemHeight = lineItem.getMeasuredHeight();
        menuItemHeight = menuItem.getMeasuredHeight();
        // Computed once, on the first pass after layout, so later changes to the parent do not
        // alter it.
        if (mapViewFullScreenHeight == null) {
            mapViewFullScreenHeight = ((View) mMapView.getParent()).getBottom();
        }

        // The header is as tall as the map area minus one menu item, e.g. 1600 - 200 = 1400 px,
        // which leaves the menu row visible at the bottom before any scrolling.
        listHeader.getLayoutParams().height = mapViewFullScreenHeight - menuItemHeight;

        listHeader.invalidate();
    }

    /**
     * Adjusts the map offset and list header height to the number of lines shown.
     */
    private void scrollListViewIfTooNarrow() {
        scrollListViewIfTooNarrow(null);
    }

    /**
     * Chooses a height mode from the line count, then shifts the map up and resizes the header so
     * the first list rows show below it.
     */
    private void scrollListViewIfTooNarrow(MapHeightMode mapHeightMode) {

        MapHeightMode heightTypeToUpdate;

        // A non-null argument or a non-home UI mode forces NO_LINE, whatever the argument's value.
        if (uiMode != UIMode.HOMEPAGE || mapHeightMode != null) {
            heightTypeToUpdate = MapHeightMode.NO_LINE;
        } else if (mAdapter.getLineCount() == 0) {
            heightTypeToUpdate = MapHeightMode.NO_LINE;
        } else if (mAdapter.getLineCount() == 1) {
            heightTypeToUpdate = MapHeightMode.ONE_LINE;
        } else {
            heightTypeToUpdate = MapHeightMode.ONE_AND_HALF_LINE;
        }

        // Returning while the mode is unchanged avoids a re-layout and the scroll to position 1 on
        // every data update.
        if (heightTypeToUpdate == mMapHeightMode) {
            return;
        } else {
            mMapHeightMode = heightTypeToUpdate;
        }

        // Measured here as well, in case this runs before fixListHeaderYToAlignWithMapView has
        // cached the heights.
        if (menuItemHeight == null) {
            View menuItem = LayoutInflater.from(this).inflate(R.layout.line_list_item_menu_with_header, null, false);
            menuItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuItemHeight = menuItem.getMeasuredHeight();
        }
        if (lineItemHeight == null) {
            View lineItem = LayoutInflater.from(this).inflate(R.layout.line_list_item_bus_viewpage, null, false);
            lineItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            lineItemHeight = lineItem.getMeasuredHeight();
        }


        int defaultBiasOffset = 0;
        // Each current mode uses one menu-item height as the offset.
        switch (heightTypeToUpdate) {
            case NO_LINE:
                defaultBiasOffset = menuItemHeight;
                break;
            case ONE_AND_HALF_LINE:
            case ONE_LINE:
                defaultBiasOffset = menuItemHeight;
                break;
        }
        // Integer division: with menuItemHeight 150, the map container moves up 75 px and both
        // corner icons get a 75 px bottom margin. An offset of 0 keeps the dimension margin
        // instead.
        mapContainer.setTranslationY(- defaultBiasOffset/2);
        int iniBottomMargin = getResources().getDimensionPixelSize(R.dimen.relocate_image_margin_bottom);
        int deltaIcons = defaultBiasOffset == 0 ? iniBottomMargin : defaultBiasOffset/2;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relocateImage.getLayoutParams();
        // The relocate icon keeps the base margin on its left and the favourite icon keeps it on
        // its right; only the bottom margins follow the offset.
        lp.setMargins(iniBottomMargin, 0, 0, deltaIcons);

        favouriteImage.requestLayout();

        lp = (RelativeLayout.LayoutParams) favouriteImage.getLayoutParams();
        lp.setMargins(0, 0, iniBottomMargin, deltaIcons);

        relocateImage.requestLayout();

        Rect mapR = new Rect();
        mMapView.getDrawingRect(mapR);

        // Reads the parent's bottom when this runs before the first alignment pass has stored it.
        if (mapViewFullScreenHeight == null) {
            mapViewFullScreenHeight = ((View) mMapView.getParent()).getBottom();
        }
        // For example, 1600 - 150 = 1450 px, so the header ends one menu item above the map's
        // bottom.
        listHeader.getLayoutParams().height = mapViewFullScreenHeight - defaultBiasOffset;

        // Reassigning the same params in a later post makes the list lay out the header again at
        // its new height.
        listHeader.post(new Runnable() {
            @Override
            public void run() {
                listHeader.setLayoutParams(listHeader.getLayoutParams());
            }
        });

        // Scrolls toward position 1, the first item after the header.
        mLineListView.smoothScrollToPosition(1, 0);

        if (mMapHeightMode != MapHeightMode.NO_LINE) {
            mAdapter.notifyDataSetChanged();
        }

        // show half items
        if (mMapHeightMode == MapHeightMode.ONE_AND_HALF_LINE) {
            // Posted so it runs after the first scroll request, bringing position 2 into view.
            mLineListView.post(new Runnable() {
                @Override
                public void run() {
                    mLineListView.smoothScrollToPosition(2);
                }
            });
        }
    }

    /**
     * Reverse geocodes the new map center and records the move.
     */
    private void afterScrollMap(LatLng center) {
        Timber.d("[ninja track]:afterScrollMap");
        // Skips null centers and centers with both coordinates below 1, such as (0, 0). A point
        // like (0.5, 120.0) still passes, because only one coordinate is below 1.
        if (center == null || (center.latitude < 1 && center.longitude < 1)) return;
        lastLocation = center;
        if (mGeoCoder != null) {
            if (mAdapter != null) {
            }
            isReversingGeoCode = true;
            Timber.i("try to reverseGeoCode: " + center);
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
            isNetworkAvailable(true);

            // Only moves that reach the geocoder are recorded.
            GalbevioUserPoiRecorder.getInstance().recordMoveMapAction(center.latitude, center.longitude);
        }
    }

    /**
     * Method to be invoked when city we are using is modified.
     * @param oldCityName last city we are using
     * @param newCity city we want to change to
     * @param needToCenterLocation whether will center the newCity on map.
     */
    private void onCityChanged(@Nullable String oldCityName, @NonNull GalbevioCity newCity, boolean needToCenterLocation) {
        Timber.i("onCityChanged REQUEST_FOR_PICK_CITY： OLD_CITY-%s => NEW_CITY-%s ", oldCityName, newCity.getName());

        long cityId = newCity.getId();
        // lastCityName is updated here, so later geocodes in the same city skip the database
        // lookup.
        this.lastCityId = cityId;
        this.lastCityName = newCity.getName();
        GalbevioSettings.changeCurrentCity(newCity);
        double lat = newCity.getLatitude();
        double lng = newCity.getLongitude();
        Timber.i("onCityChanged REQUEST_FOR_PICK_CITY： NEW_CITY lat " + lat + ";lng " + lng);
        // Removes the old city's stations and lines, so the list shows none until the next station
        // request completes.
        clearCityCache();

        MapStatus.Builder builder = new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL);
        // The map moves to the city's coordinates only when asked; otherwise only the zoom
        // animates.
        if (needToCenterLocation) builder = builder.target(new LatLng(lat, lng));
        MapStatus mapStatus = builder.build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);

        // Reloads the real-time interface list for the city just stored in settings.
        fetchRealTimeHeader();
    }

    /**
     * The collections are cleared in place because the adapter holds the same wrapper; notifying
     * it redraws the empty list.
     */
    private void clearCityCache() {
        mLineListDataWrapper.currentCity = null;
        mLineListDataWrapper.stationsFromResponse.clear();
        mLineListDataWrapper.mLines.clear();

        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @UiThread
    private void fetchRealTimeHeader() {

        SafeAsyncTask<HeaderResponse> task = new SafeAsyncTask<HeaderResponse>() {
            @Override
            public HeaderResponse call() throws Exception {
                String identification = GalbevioUtils.getIdentification();
                long currentCityId = GalbevioSettings.getCurrentCityId();
                // Runs in call(), off the UI thread; the city id comes from settings, which
                // onCityChanged has just updated.
                HeaderResponse headerResponse = bootstrapService.getHeader(identification, currentCityId);

                //验证是否可以解析
                if (headerResponse != null) {
                    try {
                        // A missing part of the result chain throws here, and the catch turns the
                        // response into null.
                        HashMap<String, String> activeApi = headerResponse.getResult().getReal_time().getActive_api();
                        BusRealTimeProvider.getInstance().setAllInterfaces(activeApi);
                    } catch (Exception e) {
                        e.printStackTrace();

                        headerResponse = null;//解析失败
                    }
                }
                return headerResponse;
            }
        };
        task.execute();
    }

    private void getLineStationsNearby() {
        Timber.i("getLineStationsNearby");
        SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>> task = new SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>>() {

            // The stations of this reply, handed to onSuccess with the lines.
            List<GalbevioBusStation> stations;

            @Override
            public Map<String, SelectableList<ConnectingLine>> call() throws Exception {
                // otherwise, car manager will keep the previous lines cached.
                CarManager.getInstance().clearCache();

                // Brings lastCityId in line with settings before the request is built.
                lastCityId = GalbevioSettings.getCurrentCityId();
                long cityId = lastCityId;
                // The search radius comes from app preferences and falls back to the default
                // constant when unset.
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(
                        Constants.Setting.SEARCH_REGION_IN_METRE,
                        Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                String identification = GalbevioUtils.getIdentification();

                Map<String, SelectableList<ConnectingLine>> response;

                GalbevioBusStationResponse galbevioResponse
                        = bootstrapService.getBusStations(cityId,
                        getCenterPointOfMap().latitude
                        , getCenterPointOfMap().longitude
                        , searchingRegionInMetre
                        , identification);

                // With a null network reply, onSuccess leaves the current lines in place but still
                // calls onNoLine.
                if (galbevioResponse == null) {
                    response = null;
                } else {
                    //网络获取bus数据
                    stations = galbevioResponse.getStations();
                    response = CarManager.getInstance().processLine(stations);
                }
                return response;
            }

            @Override
            public void onSuccess(Map<String, SelectableList<ConnectingLine>> response) {
                if (response != null) {
                    // Refilled in place, on the UI thread, so the adapter, which shares this
                    // wrapper, sees the new stations and lines.
                    mLineListDataWrapper.stationsFromResponse.clear();
                    mLineListDataWrapper.stationsFromResponse.addAll(stations);
                    mLineListDataWrapper.mLines.clear();
                    mLineListDataWrapper.mLines.putAll(response);
                }
                // onHasLine needs at least four map entries: a map with 3 keys goes to onNoLine,
                // even though its lines were stored above.
                if (response != null && !response.isEmpty() && response.size() >= 4) {
                    mAdapter.onHasLine();
                } else {
                    mAdapter.onNoLine();
                }
                // Layout update and real-time fetch run after every reply, including a null one.
                updateUIWithValidation();
                //开始获取车辆信息
                fetchRealTime();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
            }
        };
        task.execute();

    }

    /**
     * notifyDataSetChanged runs first so the adapter's line count is current; the height update is
     * posted to run after the list lays out.
     */
    private synchronized void updateUIWithValidation() {
        mAdapter.notifyDataSetChanged();
        mLineListView.post(new Runnable() {
            @Override
            public void run() {
                scrollListViewIfTooNarrow();
            }
        });
    }

    private void fetchRealTime() {
        // Returns without fetching once isDestroyed() is true.
        if (!isDestroyed()) {
            fetchLineRealTimeDataInScope();
        }
    }


    @UiThread
    private void fetchLineRealTimeDataInScope() {
        try {
            if (mLineListView != null) {
                // Only lines the adapter reports as in scope are considered; CarManager narrows
                // them to those needing real-time data, and each one gets its own task.
                List<ConnectingLine> carsNeedRealtimeinfo = mAdapter.getLinesInScope();
                if (!GalbevioUtils.isEmpty(carsNeedRealtimeinfo)) {
                    List<ConnectingLine> lines = CarManager.getInstance().getCarsNeedRealTimeInfo(carsNeedRealtimeinfo);
                    for (ConnectingLine line : lines) {
                        fetchLineRealTimeData(line);
                    }
                }
            }
        } catch (Exception e) {
            // An error is printed, and the lines after the failing one are not fetched in this
            // round.
            e.printStackTrace();
        }
    }

    @UiThread
    private void fetchLineRealTimeData(final ConnectingLine line) {
        // Lines without real-time support are skipped before any task is started or any status
        // changes.
        if (line == null || !CarManager.getInstance().hasRealTimeInfo(line)) return;
        SafeAsyncTask<Object> task = new SafeAsyncTask<Object>() {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The line is marked LOADING before the request and set back to LOADED in
                // onFinally; each change redraws only that line.
                CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADING);
                mAdapter.notifyDataSetChanged(line);
            }

            @Override
            public Object call() throws Exception {
                Timber.i("[ninja track]:fetchLineRealTimeData " + line.toString() + line.getDirection());
                // Route details are loaded only when the line has none and isTaizhou() is true; a
                // result carrying an error string leaves the line without them.
                if (GalbevioSettings.isTaizhou() && line.getBusLineInfo() == null) {
                    long cityId = GalbevioSettings.getCurrentCityId();
                    String identification = GalbevioUtils.getIdentification();
                    BusLineResponse resp = bootstrapService.getBusLine(cityId, line.getId(), identification);
                    if (resp.getResult() != null && TextUtils.isEmpty(resp.getResult().getError())) {
                        line.setBusLineInfo(resp.getResult().toBusLineInfo(line.getDirection()));
                    }
                }

                // The buses are read back from the line afterwards.
                CarManager.requestCarRealTimeInfo(line, bootstrapService);
                if (line.getRealTimeBuses() != null) {

                    CarManager.getInstance().cacheRealTimeBuses(line);
                    //此处更新信息
                    for (RealTimeBus car : line.getRealTimeBuses()) {
                        // calculateCarRealTimeInfo takes the whole bus list, so it runs at most
                        // once: at the first bus that lacks a time or a distance and has a
                        // location, provided route details exist.
                        if (!car.hasTime() || !car.hasStopDistance() || !car.hasDistance()) {
                            if (car.hasLocation() && line.getBusLineInfo() != null) {
                                CarManager.calculateCarRealTimeInfo(line.getRealTimeBuses(), line.getBusLineInfo(), line, GalbevioCityManager.getCurrentCity());
                                break;
                            }
                        }
                    }

                    // Sorted by RealTimeBus's natural order, after any calculation.
                    Collections.sort(line.getRealTimeBuses());
                }
                return null;
            }

            @Override
            public void onSuccess(final Object nothing) {
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADED);
                mAdapter.notifyDataSetChanged(line);
            }
        };
        task.execute();
    }

    @OnClick(R.id.relocate_card)
    public void handleMoveToCurrentLocation(View sender){
        // With no fix yet, a stopped client is restarted and a toast is shown; a running client is
        // left alone and nothing else happens.
        if (mMyLastLocation == null) {
            if (!mLocClient.isStarted()) {
                Toaster.showShort(this, R.string.last_relocate_fail_then_restart);
                mLocClient.start();
            }
        } else {
            double lat = mMyLastLocation.getLatitude();
            double lng = mMyLastLocation.getLongitude();

            LatLng ll = new LatLng(lat, lng);
            centerLocation(ll);
            // The jump back is recorded as its own action, apart from the map moves recorded in
            // afterScrollMap.
            GalbevioUserPoiRecorder.getInstance().recordBackAction(lat, lng);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);
        // A null location or an unbound map shows the failure toast only while no location has
        // centered the map yet; later misses are silent.
        if (location == null || mMapView == null) {
            if (firstReceiveLocation) {
                Toaster.showShort(this, getString(R.string.baidu_get_location_failed));
            }
            return;
        }
        // A coordinate equal to Double.MIN_VALUE is treated as a failed fix and is not stored, so
        // the relocate button keeps the previous one.
        if (location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE) {
            Toaster.showShort(this, getString(R.string.baidu_get_location_failed));
            Timber.e("BDLocTypeDescription: 百度sdk获取位置失败 " + location.getLocTypeDescription());
        } else {
            // Only the first valid fix centers the map; later fixes only update the stored
            // location used by the relocate button and the adapter.
            if (firstReceiveLocation) {
                firstReceiveLocation = false;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                Timber.e("firstReceiveLocation: " + latLng);
                centerLocation(latLng);
            }
            if (mAdapter != null) {
                mAdapter.myLastLocation = location;
            }
            mMyLastLocation = location;

        }
    }

    /**
     * handle the grid menu items in first item of list view;
     * @return listener
     */
    public View.OnClickListener createGridListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only views tagged with a grid ViewHolder are handled; other taps are ignored.
                if (v.getTag() instanceof MyGridAdapter.ViewHolder) {
                    MyGridAdapter.ViewHolder viewHolder = (MyGridAdapter.ViewHolder) v.getTag();
                    // Balance history, loading and password change each ask for a login first; any
                    // other item shows a short toast.
                    switch (viewHolder.data.id) {
                        case MyGridAdapter.MenuItem.MENU_HISTORY://"余额查询"
                            if (!GalbevioLoginManager.getInstance().isLogin()) {
                                GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity.this).show();
                            } else {
                                startActivity(new Intent(HomePageActivity.this, BalanceHistoryActivity.class));
                            }
                            break;
                        case MyGridAdapter.MenuItem.MENU_LOAD://圈存
                            if (!GalbevioLoginManager.getInstance().isLogin()) {
                                GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity.this).show();
                            } else {
                                startActivity(new Intent(HomePageActivity.this, LoadBalanceActivity.class));
                            }
                            break;
                        case MyGridAdapter.MenuItem.MENU_PASS_CHANGE://修改密码
                            if (!GalbevioLoginManager.getInstance().isLogin()) {
                                GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity.this).show();
                            } else {
                                checkPrivilegeAndChangePassword();
                            }
                            break;
                        default:
                            Toaster.showShort(HomePageActivity.this, "即将开放...");
                            break;
                    }
                    // Logged for every handled grid tap, after its action has run.
                    Timber.e("click in grid item " + BootstrapApplication.getInstance().getResources().getString(viewHolder.data.titleResId));
                }

            }
        };
    }

    private void checkPrivilegeAndChangePassword() {
        SafeAsyncTask<PrivilegeResponse> task = new SafeAsyncTask<PrivilegeResponse>() {
            final Activity activity = HomePageActivity.this;

            @Override
            public PrivilegeResponse call() throws Exception {
                PrivilegeResponse response = bootstrapService.checkPrivilege();
                Timber.e("response " + new Gson().toJson(response));
                return response;
            }

            @Override
            protected void onSuccess(PrivilegeResponse response) throws Exception {
                super.onSuccess(response);
                // STATUS_OK opens ChangePasswordActivity2. Any other reply, null included, shows
                // its description if present and opens ChangePasswordActivity.
                if (response != null && response.getStatus() == GalbevioResponse.STATUS_OK) {
                    //直接跳到修改密码
                    startActivity(new Intent(activity, ChangePasswordActivity2.class));
                } else {
                    if (response != null && response.getDescription() != null) Toaster.showShort(activity, response.getDescription());
                    startActivity(new Intent(activity, ChangePasswordActivity.class));
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only Retrofit errors get the server-error toast; other exceptions are left to
                // the base handler.
                if (e instanceof RetrofitError) {
                    Toaster.showShort(activity, R.string.server_error);
                }
            }
        };
        task.execute();
    }

    private void fetchQRCode() {
        // Start of the progress display, used to keep it visible for at least 300 ms.
        final long animStartTime = System.currentTimeMillis();
        final HomePageActivity activity = this;
        SafeAsyncTask<QRCodeResponse> task = new SafeAsyncTask<QRCodeResponse>() {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                showProgress();
            }

            @Override
            public QRCodeResponse call() throws Exception {
                return bootstrapService.fetchQRCode();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                hideProgress();
                // Only a login error opens the dialog; other failures just hide the progress.
                if (e instanceof UserNotLoginException) {
                    GalbevioLoginManager.getInstance().buildLoginDialog(activity).show();
                }
            }

            @Override
            protected void onSuccess(final QRCodeResponse response) throws Exception {
                super.onSuccess(response);
                final long now = System.currentTimeMillis();
                // A reply within 300 ms is handled after the remainder: a reply after 120 ms waits
                // 180 ms more. Math.abs keeps the delay within 0 to 300 ms even if the clock moved
                // backwards.
                if (Math.abs(now - animStartTime) < 300) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                handleQrCodeResponse(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An exception in the delayed handling, such as the
                                // UserNotLoginException thrown below, goes to onException, which
                                // hides the progress and opens the login dialog for that type.
                                onException(e);
                            }
                        }
                    }, 300 - Math.abs(now - animStartTime));
                } else {
                    handleQrCodeResponse(response);
                }
            }

            private void handleQrCodeResponse(QRCodeResponse response) {
                hideProgress();
                // A null reply is treated as having no network.
                if (response == null) {
                    Toaster.showShort(activity, R.string.your_network_is_not_available);
                } else if (response.getStatus() == GalbevioResponse.STATUS_OK && response.getResult() != null) {
                    String ticket = response.getResult().getTicket();

                    // The ticket string is the only extra passed to PayQrcodeActivity.
                    Intent intent = new Intent(activity, PayQrcodeActivity.class).putExtra(PayQrcodeActivity.QRCODE_STRING_TAG, ticket);
                    startActivity(intent);
                } else {
                    // A logged-out status throws so that onException can show the login dialog;
                    // other failures show the server's description if there is one.
                    if (response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT) {
                        throw new UserNotLoginException();
                    } else if (response.getDescription() != null) {
                        Toaster.showShort(activity, response.getDescription());
                    }
                }

            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        };
        task.execute();
    }

    @Subscribe
    public void onFirstRecvLocEvent(FirstRecvLocEvent event) {
        Timber.i("onFirstRecvLocEvent");
        // Ignored after onDestroy, when the geocoder is null, or when no location has been stored.
        if (mGeoCoder == null || LocationManager.getInstance().getLastLocation() == null) return;

        centerLocation(LocationManager.getInstance().getLastLocation());
    }

    @Override
    protected void registerSchedulerReceiver() {
        // Replaces mReceiver on every call; onPause unregisters it, so the two calls must stay
        // paired.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (GalbevioSettings.isDebug()) {
                    Timber.d("BroadcastReceiver onReceive() fired! intent is : " + (intent == null ? "" : intent.getAction().toString()));
                }

                if (intent.getAction() != null) {
                    // The refresh action re-fetches real-time data for all lines in scope;
                    // FETCH_ONE_LINE_ACTION fetches only the serialized line carried in the extra.
                    if ("com.galbevio.ykt.refresh_real_time_action".equals(intent.getAction())) {
                        // refresh real time info
                        onSchedulerFired();
                    } else if (GalbevioSettings.FETCH_ONE_LINE_ACTION.equals(intent.getAction())) {
                        ConnectingLine lineInfo = (ConnectingLine) intent.getSerializableExtra(GalbevioSettings.FETCH_ONE_LINE_TAG);
                        fetchLineRealTimeData(lineInfo);
                    } else {
                        Timber.e("BroadcastReceiver onReceive(), unknown action " + intent.getAction());
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.galbevio.ykt.refresh_real_time_action");

        intentFilter.addAction("com.galbevio.ykt.bus_enable_settings_changed");
        intentFilter.addAction("com.galbevio.ykt.taxi_enable_settings_changed");
        intentFilter.addAction("com.galbevio.ykt.bike_enable_settings_changed");
        intentFilter.addAction("com.galbevio.ykt.parking_enable_settings_changed");

        intentFilter.addAction(GalbevioSettings.FETCH_ONE_LINE_ACTION);

        intentFilter.addAction("com.galbevio.ykt.favourite_pois_changed");

        // Only senders that hold this app's signature permission reach the receiver.
        registerReceiver(mReceiver, intentFilter, "com.galbevio.ykt.permission.REFRESH", null);
    }

    @Override
    protected void onSchedulerFired() {
        fetchRealTime();
    }

    /**
     * Height modes of the map above the line list.
     */
    enum MapHeightMode {
        /**
         * Used when there are no lines or outside home mode; every mode currently offsets the map
         * by one menu-item height.
         */
        NO_LINE,
        ONE_LINE,
        /**
         * Two or more lines; the list then scrolls so that a second line shows partly.
         */
        ONE_AND_HALF_LINE,
    }

    /**
     * Only HOMEPAGE lets the line count choose the map height.
     */
    public static enum UIMode {
        HOMEPAGE,
        POI_SEARCH,
        ROUTE_PLAN
    }

    public static enum PopUpWindowType {
        ROUTE,
        HERE_AND_THERE
    }

}
