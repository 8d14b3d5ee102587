/*
 * Runs a home screen that lays a list of nearby bus lines over a Baidu map and keeps the two in
 * step. Each time the map stops moving, its centre is reverse-geocoded. The result may switch the
 * current city and sets the address hint, and unless the display type is CLEAN it loads nearby
 * stations into the shared mLineListDataWrapper. Real-time bus data is then fetched for the lines
 * in view, and a scheduler started in onResume repeats that fetch until onPause stops it.
 * Scrolling the list shifts the map views, and the header's height follows the line count.
 */
package com.galbevio.ykt.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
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

/**
 * Uses inherited map fields such as mMapView, mBaiduMap, mLocClient, mReceiver and the pin and
 * button views, which it reads and assigns directly.
 */
public class HomePageActivity1 extends MapActivity {
    public static final String DEFAULT_CITY_NAME = "";
    private HomePageLineListAdapter mAdapter;

    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mLineListView;
    @Bind(R.id.center_popup_layout)
    public View centerPopup;

    private View listHeader;

    private View listHeaderDivider;

    @Bind( R.id.route_image ) public View routeImage;

    @Bind(R.id.baidumap_bundle)
    View mapContainer;

    @Bind(R.id.my_location_text)
    TextView myLocationText;

    /**
     * One data holder for the whole activity life. The adapter reads it, clearCityCache empties it
     * and getLineStationsNearby refills it.
     */
    HomePageLineListAdapter.LineListDataWrapper mLineListDataWrapper = new HomePageLineListAdapter.LineListDataWrapper();

    ////Baidu Map
    GeoCoder mGeoCoder;
    /**
     * Latest valid fix from onReceiveLocation. While it is null, the relocate button restarts
     * locating instead of centring the map.
     */
    private BDLocation mMyLastLocation;

    /**
     * Set when a reverse-geocode request is sent and cleared when any result arrives, whether or
     * not it succeeded.
     */
    private boolean isReversingGeoCode = false;
    /**
     * Compared with each geocoded city. A difference triggers a database lookup and onCityChanged,
     * which then stores the new name.
     */
    public String lastCityName = DEFAULT_CITY_NAME;
    private long lastCityId = -1;
    /**
     * Stays true until the first usable fix. onCreate clears it when LocationManager already has a
     * location, so onReceiveLocation then does not recentre the map.
     */
    private boolean firstReceiveLocation = true;


    //UI 模式
    public enum UIMode{
        HOMEPAGE,
        POI_SEARCH,
        ROUTE_PLAN
    }
    public UIMode uiMode = UIMode.HOMEPAGE;
    /**
     * Static, so it is shared by every instance; it holds the last map centre accepted by
     * afterScrollMap.
     */
    public static LatLng lastLocation;
    /**
     * Static like lastLocation; it holds the district, street and number text from the latest
     * reverse geocode.
     */
    public static String lastLocationAddress;

    public static enum PopUpWindowType{
        ROUTE,
        HERE_AND_THERE
    }

    /**
     * Sets how much space the list reserves below the map; scrollListViewIfTooNarrow turns each
     * mode into a height delta.
     */
    enum MapHeightMode{
        NO_LINE,ONE_LINE,ONE_AND_HALF_LINE
    }

    /**
     * Starts null, so the first layout pass never matches a mode and always applies one.
     */
    private MapHeightMode mMapHeightMode  ;

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.main_activity_galbevio );

        // Created before the map listeners are installed, so afterScrollMap, which map status
        // changes fire, finds mGeoCoder set.
        mGeoCoder = setupGeoCoder();

        // Header views are added here, before setAdapter below, which older ListView versions
        // require.
        setupListView();

        if(mAdapter == null) {
            // The adapter shares mLineListDataWrapper with this activity, so the rows show
            // whatever the fetch code writes into it.
            mAdapter = new HomePageLineListAdapter(HomePageActivity1.this,
                                                   mLineListDataWrapper,
                                                   createGridListener(),
                                                   createMenuListener());
        }

        mLineListView.setAdapter( mAdapter );

        // bindMapView has to run before setupBaiduMap, because setupBaiduMap installs listeners on
        // the mBaiduMap assigned here.
        bindMapView();
        setupBaiduMap();
        initLocationClient( GalbevioSettings.DEFAULT_SCAN_SPAN );

        // If a location was already obtained elsewhere, the map centres on it now and the first
        // fix is marked as handled.
        if(LocationManager.getInstance().getLastLocation() != null){
            Timber.e( "Locating already finish" );
            centerLocation(LocationManager.getInstance().getLastLocation());
            firstReceiveLocation = false;
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Passed with the action that the receiver registered below handles; each firing reaches
        // onSchedulerFired and refreshes real-time data.
        int repeatInterval = 40;
        startScheduler( repeatInterval, "com.galbevio.ykt.refresh_real_time_action" );
        // A new receiver is created on every resume, and onPause unregisters and nulls it, so
        // registrations do not pile up.
        registerSchedulerReceiver();

        fetchDataIfNoData();
    }


    @Override
    protected void onPause(){
        super.onPause();

        // Stopping the scheduler and unregistering the receiver pairs with onResume, so no
        // real-time refresh runs while paused.
        stopScheduler();
        //stop scheduler for realtime

        if( mReceiver != null ){
            unregisterReceiver( mReceiver );
            mReceiver = null;
        }
    }

    /**
     * Waits 1200 ms and, if the list is still empty, loads data for the current map centre as if
     * the map had just stopped moving.
     */
    private void fetchDataIfNoData() {
        if ( mLineListDataWrapper.mLines == null
                || mLineListDataWrapper.mLines.isEmpty() ) {

            // Timer: 1.2 Seconds
            Timber.d( "data set is empty, try to fetch nearby data" );
            Handler handler = new Handler();
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {

                    // Checked again because a reverse geocode that finished during the delay may
                    // already have filled the list, and this avoids a second identical request.
                    if ( mLineListDataWrapper.mLines == null
                            || mLineListDataWrapper.mLines.isEmpty() ) {
                        afterScrollMap( getCenterPointOfMap() );
                    }
                }
            }, 1200 );

        }
    }

    /**
     * Handles the menu row by view id. Pay requires login and then fetches a payment QR code,
     * wallet and card loading open their screens directly, and any other id is ignored.
     */
    private View.OnClickListener createMenuListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             switch (v.getId()){
                 case R.id.ll_pay:
                     if(!GalbevioLoginManager.getInstance().isLogin()){
                         GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity1.this).show();
                     }else {
                         fetchQRCode();
                     }

                     break;
                 case R.id.ll_wallet:
                     startActivity(new Intent(HomePageActivity1.this,WalletActivity.class));
                     break;
                 case R.id.ll_real_card:
                     startActivity(new Intent(HomePageActivity1.this,CardLoadGuideActivity.class));
                     break;
             }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling mGeoCoder after destroy makes afterScrollMap and onFirstRecvLocEvent skip their
        // work, since both check it.
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
    }

    /**
     * Builds the geocoder whose reverse result drives the page. The result reshows the centre
     * popup, may switch city, sets the address hint and, unless the display type is CLEAN, reloads
     * nearby stations.
     */
    public GeoCoder setupGeoCoder() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                //Do nothing
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                Timber.i("[ninja track]:onGetReverseGeoCodeResult " + (result == null ? null : result.getAddress()));
                // Cleared before any check, so a failed or empty result also ends the pending
                // state.
                isReversingGeoCode = false;
                if (result != null && result.getAddressDetail() != null) {
                    // Reshows the popup that onMapStatusChangeStart hid while the map moved.
                    ViewUtils.setGone(centerPopup, false);
                    ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();

                    //Check if city changed
                    if (!lastCityName.equals(addressComponent.city) ) {
                        Timber.i("change city from " + lastCityName + " to " + addressComponent.city);
                        try {
                            ExtDatabase db = new ExtDatabase(HomePageActivity1.this);
                            GalbevioCity city;
                            // The finally closes the database even when getCity throws. The outer
                            // catch then prints the error, and the address update below still
                            // runs.
                            try {
                                city = db.getCity(addressComponent.city);
                            } finally {
                                db.close();
                            }
                            // A city missing from the local database is ignored and lastCityName
                            // stays unchanged, so the next result tries again.
                            if (city != null) {
                                boolean confirmationNeeded;
                                // Both branches give false, so here onCityChanged only re-zooms
                                // the map and does not move it to the city's coordinates.
                                if("".equals(lastCityName)){//First city
                                    confirmationNeeded = false;
                                }else{
                                    confirmationNeeded = false;
                                }
                                onCityChanged(lastCityName, city, confirmationNeeded);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Plain concatenation with no separator: district A, street B and number 12
                    // give AB12. The same text becomes the hint and the static
                    // lastLocationAddress.
                    String address = addressComponent.district + addressComponent.street + addressComponent.streetNumber;
                    myLocationText.setHint(address);
                    lastLocationAddress = address;

                    // Nearby stations are reloaded only after a geocode with address detail and
                    // outside the CLEAN display type.
                    if (getDisplayTypeNow() != DISPLAY_TYPE.CLEAN) {
                        getLineStationsNearby();
                    }
                } else if (result != null && result.error != null) {
                    Timber.e("baidu reverse geo code error: error name is " + result.error.name());
                }
            }
        });
        return geoCoder;
    }

    private void setupListView() {
        // Inflated with the list as parent but not attached, so its layout params suit the list
        // and can be resized later.
        listHeader = getLayoutInflater().inflate( R.layout.galbevio_blank_header_homepage, mLineListView, false );
        mLineListView.addHeaderView( listHeader, null, true );
        listHeaderDivider = getLayoutInflater().inflate( R.layout.galbevio_blank_header_divider_homepage, mLineListView, false );
        mLineListView.addHeaderViewDivider( listHeaderDivider, null, true );




        listHeader.setOnTouchListener( new View.OnTouchListener(){
            @Override
            public boolean onTouch( View v, MotionEvent event ){
                // Pass touches on the blank header through to the map underneath
                mMapView.onTouchEvent( event );
                // Returning true keeps the list itself from handling touches that start on the
                // header.
                return true;
            }
        } );

        // Deferred until the list has been laid out, because header sizing reads global rects and
        // parent bounds.
        mLineListView.post( new Runnable(){
            @Override
            public void run(){

                fixListHeaderYToAlignWithMapView();

                mLineListView.setOnScrollListener( new AbsListView.OnScrollListener(){
                    @Override
                    public void onScrollStateChanged( final AbsListView view, final int scrollState ){

                    }

                    @Override
                    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
                    public void onScroll( final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount ){
                        // Applies only while the header is the first visible row. Its top, zero or
                        // negative as it scrolls up, drives the map offset; once the header leaves
                        // view the map keeps its last offset.
                        if( firstVisibleItem == 0 ){
                            final View firstChild = mLineListView.getChildAt( 0 );
                            if( firstChild != null ){
                                float topDelta = firstChild.getTop();
                                setTranslationYToMapViews( topDelta );
                            }
                        }
                    }
                } );

                scrollListViewIfTooNarrow();
            }
        } );
        mLineListView.setOnTouchListener( new View.OnTouchListener(){
            @Override
            public boolean onTouch( View v, MotionEvent event ){
                return false;
            }
        } );

    }

    /**
     * Moves the map and pin at half the list's speed, while the relocate and favourite buttons
     * follow it fully. For a header top of -200 px, the map and pin shift up 100 px and the
     * buttons shift up 200 px.
     */
    private void setTranslationYToMapViews( float topDelta ) {
        mMapView.setTranslationY( topDelta / 2 );
        pinWrapper.setTranslationY( topDelta / 2 );
        relocateImage.setTranslationY( topDelta );
        favouriteImage.setTranslationY( topDelta );

    }

    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();
        // Makes the relocate and favourite buttons visible once the base map setup has run.
        if (relocateImage != null) {
            ViewUtils.setInvisible(relocateImage,false);
        }
        if (favouriteImage != null) {
            ViewUtils.setInvisible(favouriteImage,false);
        }

        try {
            final String[] defaultLocation = getResources().getStringArray( R.array.default_center_location_in_home_page );
            final LatLng defaultLocationInHomePage = new LatLng( Double.valueOf( defaultLocation[ 0 ] ), Double.valueOf( defaultLocation[ 1 ] ) );
        }catch (Exception e){
        }

        // Any drag on the map hides its info window.
        mBaiduMap.setOnMapTouchListener( new BaiduMap.OnMapTouchListener(){
            @Override
            public void onTouch( final MotionEvent motionEvent ){
                if( motionEvent.getAction() == MotionEvent.ACTION_MOVE ){
                    mBaiduMap.hideInfoWindow();
                }
            }
        } );

        // Hides the popup while the map moves; onMapStatusChangeFinish then requests a reverse
        // geocode, and its result shows the popup again.
        mBaiduMap.setOnMapStatusChangeListener( new BaiduMap.OnMapStatusChangeListener(){
            @Override
            public void onMapStatusChangeStart( MapStatus mapStatus ){
                ViewUtils.setGone(centerPopup, true);
            }

            @Override
            public void onMapStatusChange( MapStatus mapStatus ){

            }

            @Override
            public void onMapStatusChangeFinish( final MapStatus mapStatus ){
                // Each finished move re-geocodes the new centre, so the list follows the map.
                LatLng center = getCenterPointOfMap();
                afterScrollMap(center);
                getDisplayTypeNow();
            }

        } );

    }

    /**
     * Assigns the inherited map fields from the layout. setupListView runs earlier in onCreate but
     * uses mMapView only from posted or touch callbacks, which come after this.
     */
    private void bindMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView);

        mMarkPin = (ImageView) findViewById(R.id.marker_pin);

        pinWrapper = (ViewGroup) findViewById(R.id.pin_wrapper);
        relocateImage = findViewById(R.id.relocate_card);
        favouriteImage = findViewById(R.id.favourite_iv);
        mMapView.showZoomControls(false);
        ViewUtils.setGone(pinWrapper,false);
        mBaiduMap = mMapView.getMap();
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
     * Sizes the blank header so the first list row sits at the bottom of the map: header height
     * equals full map height minus one row minus the divider. With a 1200 px map, a 100 px row and
     * a 10 px divider, the header is 1090 px.
     */
    private void fixListHeaderYToAlignWithMapView(){
        final Rect mapR = new Rect();
        final Rect headerR = new Rect();
        final Rect listViewR = new Rect();

        mMapView.getGlobalVisibleRect( mapR );
        listHeader.getGlobalVisibleRect( headerR );
        mLineListView.getDrawingRect( listViewR );
        int alignOffset = mapR.bottom - headerR.bottom;


        // A row is inflated and measured without constraints to get its natural height before any
        // real row exists.
        View lineView = LayoutInflater.from(this).inflate(R.layout.line_list_item_bus_viewpage,null,false);
        lineView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        lineItemHeight = lineView.getMeasuredHeight();

        // The full map height is read once from the parent's bottom and cached for later layouts.
        if(mapViewFullScreenHeight == null) {
            mapViewFullScreenHeight = ((View) mMapView.getParent()).getBottom();
        }

        int listViewDividerHeight = getResources().getDimensionPixelOffset(R.dimen.homepage_listview_divider_height);

        listHeader.getLayoutParams().height = mapViewFullScreenHeight-lineItemHeight-listViewDividerHeight;
        listHeader.invalidate();
    }


    /**
     * Boxed so that null can mean the height has not been measured yet.
     */
    private Integer mapViewFullScreenHeight;

    /**
     * Row height used for sizing the header. fixListHeaderYToAlignWithMapView seeds it, and
     * scrollListViewIfTooNarrow refreshes it from a real row when one exists.
     */
    private int lineItemHeight;

    private void scrollListViewIfTooNarrow(){
        scrollListViewIfTooNarrow( null );
    }

    /**
     * On the home page with no mode passed, picks a mode from the line count: 0 gives NO_LINE, 1
     * gives ONE_LINE and more gives ONE_AND_HALF_LINE. Any other call gets NO_LINE. It then shifts
     * the map up, raises the buttons and shortens the header so that space shows.
     */
    private void scrollListViewIfTooNarrow( MapHeightMode mapHeightMode ){
        if(uiMode == UIMode.HOMEPAGE && mapHeightMode == null){

            if(mAdapter.getLineCount() == 0){
                mapHeightMode = MapHeightMode.NO_LINE;
            }else if(mAdapter.getLineCount() == 1){
                mapHeightMode = MapHeightMode.ONE_LINE;
            }else{
                mapHeightMode = MapHeightMode.ONE_AND_HALF_LINE;
            }

        }else{
            mapHeightMode = MapHeightMode.NO_LINE;

        }

        // Nothing is redone when the mode is unchanged, so the repeated calls after each data
        // update cost little.
        if(mapHeightMode == mMapHeightMode) {
            return;
        }
        mMapHeightMode = mapHeightMode;

        // The first row after the header views; it is null when no row is laid out yet.
        View firstView = mLineListView.getChildAt(mLineListView.getHeaderViewsCount());

        //If first view is not ready, use last known item height
        if (firstView != null) {
            lineItemHeight = firstView.getHeight();

        }


        // With a 100 px row, NO_LINE gives 100 and both other modes give (int)(1.5 * 100) = 150.
        // The default branch cannot be reached, because the mode is never null here.
        int deltaHeight ;
        switch (mMapHeightMode){
            case NO_LINE:
                deltaHeight = lineItemHeight;
                break;
            case ONE_LINE:
                deltaHeight = (int)( 1.5 * lineItemHeight);
                break;
            case ONE_AND_HALF_LINE:
                deltaHeight = (int)( 1.5 * lineItemHeight);
                break;
            default:
                deltaHeight = 0;
                break;
        }
        // The map container moves up by half the delta: -50 or -75 px in the example.
        mapContainer.setTranslationY(-deltaHeight / 2);
        final int defaultMargin = getResources().getDimensionPixelSize(R.dimen.relocate_image_margin_bottom);


        int marginHeight;

        Timber.e( "mAdapter.getCount+ " + mAdapter.getCount() );
        Timber.e( "lineItemHeight " + lineItemHeight );
        Timber.e( "deltaHeight " + deltaHeight );
        Timber.e( "mMapHeightMode " + mMapHeightMode );

        // A zero delta, which happens only when the row height is 0, falls back to the default
        // margin. Otherwise the buttons sit half the delta above the bottom, 50 or 75 px in the
        // example.
        if (deltaHeight == 0) {
            marginHeight = defaultMargin;
        } else {
            marginHeight = deltaHeight/2;
        }

        //Relocate button

        RelativeLayout.LayoutParams relocateMapParams = (RelativeLayout.LayoutParams) relocateImage.getLayoutParams();
        relocateMapParams.setMargins(defaultMargin, 0, 0, marginHeight);
        favouriteImage.requestLayout();

        RelativeLayout.LayoutParams favouriteLayoutParams = (RelativeLayout.LayoutParams) favouriteImage.getLayoutParams();
        Timber.e("defaultMargin %d, marginHeight %d ",defaultMargin,marginHeight);

        favouriteLayoutParams.setMargins(0, 0, defaultMargin, marginHeight);
        relocateImage.requestLayout();


        Rect mapR = new Rect();
        mMapView.getDrawingRect( mapR );

        if(mapViewFullScreenHeight == null) {
            mapViewFullScreenHeight = ((View) mMapView.getParent()).getBottom();
        }


        // The header shrinks by the full delta, for example 1200 - 150 = 1050 px, leaving that
        // much of the screen for rows.
        listHeader.getLayoutParams().height = mapViewFullScreenHeight - deltaHeight;
        Timber.e( "mapViewFullScreenHeight %d, list header height %d",mapViewFullScreenHeight,mapViewFullScreenHeight - deltaHeight );

        // Reassigning the same params in a post makes the list lay out the new height on a later
        // pass.
        listHeader.post(new Runnable() {
            @Override
            public void run() {
                listHeader.setLayoutParams(listHeader.getLayoutParams());
            }
        });

        // Scrolls toward list position 1 with no offset.
        mLineListView.smoothScrollToPosition(1, 0);


        if (mMapHeightMode != MapHeightMode.NO_LINE) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 地图移动后需要做的工作，如：搜索该位置的地址、周边的站点
     *
     * @param center
     */
    private void afterScrollMap(LatLng center) {


        // Skips null and any centre whose two coordinates are both below 1, 0,0 among them.
        // Otherwise it records the centre and starts a reverse geocode, whose result lands in the
        // listener from setupGeoCoder.
        Timber.d("[ninja track]:afterScrollMap");
        if (center == null || (center.latitude < 1 && center.longitude < 1)) {
            //FOR DEBUG center would be 0,0
        } else {
            // Stored in the static field before the request, so it is set even if geocoding then
            // fails.
            lastLocation = center;
            if (mGeoCoder != null) {
                if (mAdapter != null) {
                }

                isReversingGeoCode = true;
                Timber.i("try to reverseGeoCode: " + center);
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(center));
                isNetworkAvailable(true);
            }
        }
    }

    /**
     * 改变中心位置
     *
     * @param newCity
     */
    private void onCityChanged(@Nullable String lastCityName, @NonNull GalbevioCity newCity,
                               boolean needToCenterLocation) {
        // Switches the page to newCity. It stores the city's id and name, saves it as the current
        // city, empties the line data, resets the zoom and reloads the real-time header. The map
        // moves to the city's coordinates only when needToCenterLocation is true.
        Timber.i("onCityChanged REQUEST_FOR_PICK_CITY：" +
                " OLD_CITY-%s => NEW_CITY-%s ", lastCityName, newCity.getName());
        // The city fields and settings are updated first, because the header request below reads
        // the city from GalbevioSettings.
        long cityId = newCity.getId();
        lastCityId = cityId;
        this.lastCityName = newCity.getName();
        GalbevioSettings.changeCurrentCity(newCity);

        double lat = newCity.getLatitude();
        double lng = newCity.getLongitude();

        Timber.i("onCityChanged REQUEST_FOR_PICK_CITY：" +
                " NEW_CITY lat " + lat + ";lng " + lng);

        // Emptying the wrapper keeps the old city's lines off the list until nearby stations load
        // again.
        clearCityCache();

        // The zoom level is always reset; without a target the map keeps its current centre.
        MapStatus.Builder builder = new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL);
        if (needToCenterLocation) {
            builder = builder.target(new LatLng(lat, lng));
        }

        MapStatus mapStatus = builder.build();


        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);

        mBaiduMap.animateMapStatus(mapStatusUpdate);
        fetchRealTimeHeader();
    }

    private void clearCityCache() {
        //Clear data
        mLineListDataWrapper.currentCity= null;
        mLineListDataWrapper.stationsFromResponse.clear();
        mLineListDataWrapper.mLines.clear();
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @UiThread
    private void fetchRealTimeHeader(){
        // Requests the header for the device identification and current city id, then passes its
        // active_api map to BusRealTimeProvider. A missing or malformed part is printed and turns
        // the result into null, and nothing here reads the returned value.
        SafeAsyncTask<HeaderResponse> task = new SafeAsyncTask<HeaderResponse>() {
            @Override
            public HeaderResponse call() throws Exception {
                HeaderResponse resp = null;
                final String identification = GalbevioUtils.getIdentification();
                final long cityId = GalbevioSettings.getCurrentCityId();

                resp = bootstrapService.getHeader(identification, cityId);
                if (resp != null) {
                    try {
                        HashMap<String, String> active_api = resp.getResult().getReal_time().getActive_api();
                        BusRealTimeProvider.getInstance().setAllInterfaces(active_api);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resp = null;
                    }
                }

                return resp;
            }
        };
        task.execute();
    }

    /**
     * Get the nearby stations and the lines passing them
     */
    private void getLineStationsNearby() {
        Timber.i("getLineStationsNearby");
        // call looks up stations around the map centre within the radius stored in preferences and
        // groups their lines through CarManager. onSuccess copies both into the shared wrapper,
        // sets the adapter's line state and starts the real-time fetches.
        SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>> task = new SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>>() {
            List<GalbevioBusStation> stations;

            @Override
            public Map<String, SelectableList<ConnectingLine>> call() throws Exception {
                // The CarManager cache is cleared before each lookup.
                CarManager.getInstance().clearCache();
                // Refreshed from settings so the query uses the city that onCityChanged saved.
                lastCityId = GalbevioSettings.getCurrentCityId();
                long cityId = lastCityId;

                // Falls back to DEFAULT_SEARCH_REGION_IN_METRE when no radius has been stored.
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE)
                        .getInt(Constants.Setting.SEARCH_REGION_IN_METRE,
                                Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);

                final String identification = GalbevioUtils.getIdentification();

                // The map centre is read at the time call runs, not when the task was created.
                GalbevioBusStationResponse result = bootstrapService.getBusStations(cityId,
                                                                                  getCenterPointOfMap().latitude,
                                                                                  getCenterPointOfMap().longitude,
                                                                                  searchingRegionInMetre,
                                                                                  identification);


                Map<String, SelectableList<ConnectingLine>> linesMap = null;
                // A null response leaves linesMap null. onSuccess then keeps the old wrapper
                // contents but still shows the no-line state and refreshes.
                if(result != null) {
                    stations = result.getStations();

                    linesMap = CarManager.getInstance().processLine(stations);
                }
                return linesMap;
            }

            @Override
            public void onSuccess(Map<String, SelectableList<ConnectingLine>> linesMap) {
                // The shared wrapper is refilled on the UI thread, which the list reads from.
                if(linesMap != null) {
                    mLineListDataWrapper.stationsFromResponse.clear();
                    mLineListDataWrapper.stationsFromResponse.addAll(stations);

                    // validate the result after processing
                    mLineListDataWrapper.mLines.clear();
                    mLineListDataWrapper.mLines.putAll(linesMap);
                }
                // Fewer than four line entries counts as no line: 3 entries calls onNoLine, while
                // 4 calls onHasLine.
                if(linesMap == null || linesMap.isEmpty() ||linesMap.size() < 4) {
                    mAdapter.onNoLine();
                } else {
                    mAdapter.onHasLine();
                }

                updateUIWithValidation();

                // Real-time requests start only after the list has the new lines, since they read
                // the adapter's lines in scope.
                fetchRealTime();
            }

            @Override
            protected void onException( final Exception e ) throws RuntimeException{
                super.onException( e );
            }

        };
        task.execute();
    }

    /**
     * Update UI for line list
     */
    private synchronized void updateUIWithValidation(){
        // Refreshes the rows and hides the header divider when the adapter is empty. After the
        // list relays out, it recomputes the map height mode for the new line count.
        mAdapter.notifyDataSetChanged();

        ViewUtils.setGone(listHeaderDivider,mAdapter.getCount() == 0);


        mLineListView.post(new Runnable() {
            @Override
            public void run() {
                scrollListViewIfTooNarrow();
            }
        });
    }

    // ========================================fetch corresponding car's real time info ===========================================//

    /*
       Request for ALL Real time
     */
    private void fetchRealTime(){
        // Skipped once the activity is destroyed, because a station task that finishes late can
        // still call it.
        if(!isDestroyed()) {
            fetchLineRealTimeDataInScope();
        }
    }

    @UiThread
    private void fetchLineRealTimeDataInScope(){
        try {
            if(mLineListView != null){

                // Only lines that the adapter reports as in scope are considered. CarManager
                // narrows them to those needing real-time data, and each one gets its own task.
                List<ConnectingLine> carsNeedRealtimeinfo = mAdapter.getLinesInScope();
                if(!GalbevioUtils.isEmpty(carsNeedRealtimeinfo)){

                    List<ConnectingLine> lines = CarManager.getInstance().getCarsNeedRealTimeInfo( carsNeedRealtimeinfo);
                    for(ConnectingLine line : lines){
                        fetchLineRealTimeData(line);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @UiThread
    private void fetchLineRealTimeData(final ConnectingLine line){
        // Runs only for a non-null line that CarManager says has real-time info. The row is marked
        // LOADING before the request and LOADED in onFinally, so the status resets whether the
        // request succeeds or fails.
        if (line != null && CarManager.getInstance().hasRealTimeInfo(line) ) {
            SafeAsyncTask<Object> task = new SafeAsyncTask<Object>() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADING);
                    mAdapter.notifyDataSetChanged(line);
                }

                @Override
                public Object call() throws Exception {
                    Timber.i("[ninja track]:fetchLineRealTimeData " + line.toString() + line.getDirection());

                    // In Taizhou mode, a line without route info first gets it from getBusLine for
                    // its direction; a result with an error text is ignored.
                    if(GalbevioSettings.isTaizhou() && line.getBusLineInfo() == null){
                        long cityId = GalbevioSettings.getCurrentCityId();
                        String identification = GalbevioUtils.getIdentification();
                        BusLineResponse resp = bootstrapService.getBusLine(cityId, line.getId(), identification);
                        if(resp.getResult() != null && TextUtils.isEmpty(resp.getResult().getError())) {
                            line.setBusLineInfo(resp.getResult().toBusLineInfo(line.getDirection()));
                        }
                    }
                    CarManager.requestCarRealTimeInfo( line, bootstrapService);
                    // When buses come back, they are cached, missing figures are filled in, and
                    // the list is sorted.
                    if(line.getRealTimeBuses() != null){
                        CarManager.getInstance().cacheRealTimeBuses(line);

                        for(RealTimeBus car : line.getRealTimeBuses()){
                            // If any bus lacks time, stop distance or distance and that bus has a
                            // location, the whole list is computed once against the line info and
                            // the loop stops. Buses without a location are passed over.
                            if(!car.hasTime() || !car.hasStopDistance() || !car.hasDistance()) {
                                if(car.hasLocation() && line.getBusLineInfo() != null) {
                                    CarManager.calculateCarRealTimeInfo(line.getRealTimeBuses(), line.getBusLineInfo(),
                                                                        line,
                                                                        GalbevioCityManager.getCurrentCity());
                                    break;
                                }
                            }

                        }
                        //Wait until all time calculated
                        Collections.sort(line.getRealTimeBuses());
                        return null;
                    } else {
                        return null;
                    }
                }

                @Override
                public void onSuccess(Object aVoid) {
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
    }

    @OnClick(R.id.relocate_card)
    public void handleMoveToCurrentLocation(View view) {

        // Without a fix yet, a stopped location client is restarted with a toast, and if the
        // client is still running the tap does nothing. Otherwise the map centres on the last fix
        // from onReceiveLocation.
        if (mMyLastLocation == null) {
            if (!mLocClient.isStarted()) {
                Toaster.showShort( this, R.string.last_relocate_fail_then_restart);
                mLocClient.start();
            }
        } else {
            LatLng ll = new LatLng(mMyLastLocation.getLatitude(),
                    mMyLastLocation.getLongitude());

            centerLocation(ll);
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);

        // A null location or a missing map shows a toast only before the first fix.
        if (location == null || mMapView == null){
            if(firstReceiveLocation){
                Toaster.showShort(this,getString(R.string.baidu_get_location_failed));
            }

        } else if( location.getLatitude() == Double.MIN_VALUE || location.getLongitude() == Double.MIN_VALUE ) {
            // A coordinate equal to Double.MIN_VALUE is treated as a failed fix. This toast shows
            // on every such update, not only the first.
            Toaster.showShort( this, getString( R.string.baidu_get_location_failed ) );
            Timber.e("BDLocTypeDescription: 百度sdk获取位置失败 "+location.getLocTypeDescription());
        }else {
            // Only the first good fix recentres the map. Later fixes just update the stored
            // location used by the relocate button and the adapter.
            if(firstReceiveLocation){
                firstReceiveLocation = false;
                LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                Timber.e("firstReceiveLocation: "+latLng);
                centerLocation(latLng);
            }

            if (mAdapter != null) {
                mAdapter.myLastLocation = location;
            }
            mMyLastLocation = location;
        }

    }

    /**
     * Handles grid items by the id in the clicked view's ViewHolder tag. History, load and
     * password change show the login dialog when the user is logged out, and any other id shows a
     * short toast. Views without that tag are ignored.
     */
    public View.OnClickListener createGridListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick( View v ){
                if( v.getTag() instanceof MyGridAdapter.ViewHolder ){
                    MyGridAdapter.ViewHolder holder = (MyGridAdapter.ViewHolder) v.getTag();
                    switch( holder.data.id ){
                        case MyGridAdapter.MenuItem.MENU_HISTORY:
                            if( !GalbevioLoginManager.getInstance().isLogin() ){
                                GalbevioLoginManager.getInstance().buildLoginDialog( HomePageActivity1.this ).show();
                            }else{
                                startActivity( new Intent( HomePageActivity1.this, BalanceHistoryActivity.class ) );
                            }
                            break;
                        case MyGridAdapter.MenuItem.MENU_LOAD:
                            if(!GalbevioLoginManager.getInstance().isLogin()){
                                GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity1.this).show();
                            }else {
                                startActivity(new Intent(HomePageActivity1.this, LoadBalanceActivity.class));
                            }
                            break;
                        case MyGridAdapter.MenuItem.MENU_PASS_CHANGE:
                            if(!GalbevioLoginManager.getInstance().isLogin()){
                                GalbevioLoginManager.getInstance().buildLoginDialog(HomePageActivity1.this).show();
                            }else {
                                checkPrivilegeAndChangePassword();
                            }
                            break;
                        default:
                            Toaster.showShort(HomePageActivity1.this, "即将开放...");
                    }

                    Timber.e( "click in grid item " + BootstrapApplication.getInstance().getResources().getString( holder.data.titleResId ) );
                }

            }
        };
    }

    /**
     * Asks the server whether the password may be changed. STATUS_OK opens
     * ChangePasswordActivity2; any other answer, null included, shows the description if present
     * and opens ChangePasswordActivity. A RetrofitError shows only a server error toast and opens
     * neither screen.
     */
    private void checkPrivilegeAndChangePassword() {
        SafeAsyncTask<PrivilegeResponse> task = new SafeAsyncTask<PrivilegeResponse>() {
            // Captured so the inner callbacks refer to the activity and not to the task.
            final Activity activity = HomePageActivity1.this;
            @Override
            public PrivilegeResponse call() throws Exception {
                PrivilegeResponse response = bootstrapService.checkPrivilege();
                Timber.e("response "+new Gson().toJson(response));
                return response;
            }

            @Override
            protected void onSuccess(PrivilegeResponse response) throws Exception {
                super.onSuccess(response);
                if(response != null && response.getStatus() == GalbevioResponse.STATUS_OK){
                    startActivity(new Intent(activity, ChangePasswordActivity2.class));
                }else {
                    if(response != null && response.getDescription()!= null) {
                        Toaster.showShort(activity, response.getDescription());
                    }
                    startActivity( new Intent( activity, ChangePasswordActivity.class ) );
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if(e instanceof RetrofitError){
                    Toaster.showShort(activity,R.string.server_error);
                }
            }
        };
        task.execute();
    }

    /**
     * Fetches a payment QR ticket behind a progress indicator and opens PayQrcodeActivity with it.
     * The indicator stays up at least 300 ms from the start.
     */
    private void fetchQRCode(){
        final long animStartTime = System.currentTimeMillis();
        final Activity activity = HomePageActivity1.this;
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
            protected void onException( Exception e) throws RuntimeException{
                super.onException( e );
                hideProgress();
                // A UserNotLoginException, including one thrown by handleQrCodeResponse in the
                // delayed path, replaces the progress indicator with the login dialog.
                if (e instanceof UserNotLoginException) {
                    GalbevioLoginManager.getInstance().buildLoginDialog(activity).show();
                }
            }

            @Override
            protected void onSuccess( final QRCodeResponse response) throws Exception {
                super.onSuccess( response);

                final long now = System.currentTimeMillis();
                // An answer within 300 ms waits out the rest: one arriving after 120 ms is handled
                // 180 ms later, while slower answers are handled at once.
                if( Math.abs( now - animStartTime ) < 300 ){
                    new Handler().postDelayed( new Runnable(){
                        @Override
                        public void run(){
                            try{
                                QRCodeResponse currentResponse = response;
                                handleQrCodeResponse( currentResponse);
                            }catch( Exception e ){
                                e.printStackTrace();
                                onException( e );
                            }
                        }
                    }, 300 - Math.abs( now - animStartTime ) );
                }else{
                    handleQrCodeResponse( response);
                }
            }

            // hideProgress runs first in every case. Null shows a network toast, STATUS_OK with a
            // result opens the QR screen, STATUS_USER_LOGGED_OUT throws UserNotLoginException, and
            // any other status shows the description if there is one.
            private void handleQrCodeResponse( QRCodeResponse response) {
                hideProgress();
                if( response == null ){
                    Toaster.showShort( activity, R.string.your_network_is_not_available );
                }else if( response.getStatus() == GalbevioResponse.STATUS_OK
                        && response.getResult() != null ){
                    String ticket = response.getResult().getTicket();
                    startActivity( new Intent( activity, PayQrcodeActivity.class )
                            .putExtra( PayQrcodeActivity.QRCODE_STRING_TAG, ticket ) );

                }else{
                    if( response.getStatus() == GalbevioResponse.STATUS_USER_LOGGED_OUT ){
                        throw new UserNotLoginException();
                    }
                    if( response.getDescription() != null ){
                        Toaster.showShort( activity, response.getDescription() );
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException{
                super.onFinally();
            }
        };
        task.execute();
    }

    /**
     * Recentres on LocationManager's location when this event arrives, but only while the geocoder
     * still exists, so after onDestroy it does nothing.
     */
    @Subscribe
    public void onFirstRecvLocEvent(FirstRecvLocEvent event){
        Timber.i("onFirstRecvLocEvent");
        if(mGeoCoder != null){
            if (LocationManager.getInstance().getLastLocation() != null) {
                centerLocation(LocationManager.getInstance().getLastLocation());
            }
        }
    }

    @Override
    protected void registerSchedulerReceiver(){
        // A new receiver is made on each call and onPause unregisters it. The refresh action runs
        // onSchedulerFired, and FETCH_ONE_LINE_ACTION fetches the single line carried in the
        // intent.
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive( final Context context, final Intent intent ){

                if( GalbevioSettings.isDebug() )
                    Timber.d( "BroadcastReceiver onReceive() fired! intent is : " + ( intent == null ? "" : intent.getAction().toString() ) );

                // Intents without an action are dropped.
                if( intent.getAction() != null ){
                    if( "com.galbevio.ykt.refresh_real_time_action".equals( intent.getAction() ) ){
                        onSchedulerFired();
                    }else if( GalbevioSettings.FETCH_ONE_LINE_ACTION.equals( intent.getAction() ) ){
                        // The extra is cast to ConnectingLine; a missing extra gives null, which
                        // fetchLineRealTimeData ignores.
                        ConnectingLine line = (ConnectingLine) intent.getSerializableExtra( GalbevioSettings.FETCH_ONE_LINE_TAG );
                        fetchLineRealTimeData( line );
                    }else{
                        // The settings and favourite actions in the filter are not matched above,
                        // so they reach this branch and are only logged.
                        Timber.e( "BroadcastReceiver onReceive(), unknown action " + intent.getAction() );
                    }
                }

            }
        };

        final IntentFilter intentFilter = new IntentFilter( "com.galbevio.ykt.refresh_real_time_action" );
        intentFilter.addAction( "com.galbevio.ykt.bus_enable_settings_changed" );
        intentFilter.addAction( "com.galbevio.ykt.taxi_enable_settings_changed" );
        intentFilter.addAction( "com.galbevio.ykt.bike_enable_settings_changed" );
        intentFilter.addAction( "com.galbevio.ykt.parking_enable_settings_changed" );
        intentFilter.addAction( GalbevioSettings.FETCH_ONE_LINE_ACTION );
        intentFilter.addAction( "com.galbevio.ykt.favourite_pois_changed" );
        // Only broadcasters holding the REFRESH permission reach this receiver, and the null
        // handler means onReceive runs on the main thread.
        registerReceiver( mReceiver, intentFilter, "com.galbevio.ykt.permission.REFRESH", null );
    }

    @Override
    protected void onSchedulerFired(){
        // Each scheduler tick refreshes real-time data for the lines currently in scope.
        fetchRealTime();
    }
}
