/*
 * Shows one or more bus lines as pages of a header pager, with the selected line's route on a
 * Baidu map and its stations in a list that scrolls over the map. Each time a page is shown,
 * fetchBusLineWithGalbevioAPI asks the app's service for the route. A bad result falls back to a
 * Baidu POI search, then one bus line search per uid, with a match picked in
 * getBusLineInfoFromBaidu. Both paths end in updateUIWithValidation, which draws the route and
 * fills the list, then fetches real-time buses, which the scheduler repeats between onResume and
 * onPause. mBusLineInfo and the pager's current index are the state every step reads.
 */
package com.galbevio.ykt.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.viewpagerindicator.PageIndicator;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.BusLineResponse;
import com.galbevio.ykt.entity.BusLineResult;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.PoiSearchResult;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.maputil.LineDetailLineOverlayManager;
import com.galbevio.ykt.maputil.LineDetailRealTimeBusOverlayManager;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.model.GalbevioCityManager;
import com.galbevio.ykt.ui.view.HeaderUntouchableListView;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.SelectableList;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class LineDetailActivity extends MapActivity implements AdapterView.OnItemClickListener, OnGetPoiSearchResultListener, OnGetBusLineSearchResultListener {

    private static String HUAN_XIAN = "环线";

    /**
     * 传入所有路线信息 ，会在fragment中显示切换
     */
    public static final String LINES_TAG = "LINES_TAG";

/**
     * 路线时间提醒开关
    */
    public static final String LINE_ENABLE_REMIND_TAG = "LINE_ENABLE_REMIND_TAG";
    /**
     * 传入当前要显示的路线的index
     */
    public static final String SELECTION_TAG = "SELECTION_TAG";

    /**
     * Extra holding a list of PoiSearchResult.PoiLine. Only its first element is read, and it
     * replaces any lines passed under LINES_TAG.
     */
    public static final String POI_LINES_TAG = "POI_LINES_TAG";

    /**
     * Result extras set in finish: the pager index at close, and the line at the index the screen
     * opened on.
     */
    public static final String DETAIL_VIEW_PAGE_SELECTION_TAG = "DETAIL_VIEW_PAGE_SELECTION_TAG";

    public static final String DETAIL_LINE_TAG = "DETAIL_LINE_TAG";


    /**
     * Mutable pair handed once to LineDetailStationAdapter in setupListView.
     * updateUIWithValidation later rewrites both fields of that same object and notifies the
     * adapter, so both stay null until a route arrives.
     */
    public static class BusLineResponseWrapper {
        public BusLineResponseWrapper(BusLineInfo busLine, ConnectingLine currentLine) {
            this.busLineInfo = busLine;
            this.currentLine = currentLine;
        }

        BusLineInfo busLineInfo;
        ConnectingLine currentLine;
    }

    @Bind(R.id.vp_pages)
    ViewPager viewPager;
    @Bind(R.id.circle_page_indicator)
    public PageIndicator pageIndicator;

    /**
     * City used for the Baidu searches, replaced in onCreate by the formatted name of the current
     * city when one with a name is set.
     */
    String cityName = "上海";


    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mListView;


    private LineDetailStationAdapter mStationListAdapter;
    private BusLineResponseWrapper mStationAdapterData;
    protected static final float DEFAULT_MAP_ZOOM_LEVEL = 16.5f;

    /**
     * Pages of the header pager, in pager order. getCurrentLine indexes it with the pager's
     * current item, and fetchBusLineWithGalbevioAPI may replace its contents with one entry per
     * direction.
     */
    @NonNull
    public SelectableList<ConnectingLine> mLines = new SelectableList<>();
    /**
     * Route of the current page, set by whichever fetch path succeeds; updateUIWithValidation and
     * the real-time calculation both read it.
     */
    private BusLineInfo mBusLineInfo;


    private boolean firstSetLocation = true;
    /**
     * Data index of the station whose map marker was tapped last.
     */
    private int mLineLastSelection = -1;

    private int defaultPageIndex = 0;
    /**
     * State of the Baidu fallback: uids of the line POIs to search, the results collected so far,
     * and busLineIdIndex, the position of the next uid to request.
     */
    private List<String> mBusLineIDList = new ArrayList<>();

    LineDetailLineOverlayManager mLineDetailLineOverlayManager;
    LineDetailRealTimeBusOverlayManager mLineDetailRealTimeBusOverlayManager;
    private List<BusLineInfo> mBusLineInfos = new ArrayList<>();
    BusLineSearch mBusLineSearch;
    PoiSearch mPoiSearch;
    private BDLocation mMyLastLocation;

    private int busLineIdIndex = 0;
    LineDetailHeaderPageAdapter mLineInfoAdapter;

    private View center;

    /**
     * True until the first route fill after a page is shown, so updateUIWithValidation scrolls to
     * the current station once per page; onPageSelected sets it again.
     */
    private boolean firstFillListItem = true;
    BroadcastReceiver mReceiver;
    /**
     * mHeaderThemeColor only colours the toolbar, while mThemeColor is the current line's tint for
     * overlays and the station list.
     */
    int mHeaderThemeColor;
    int mThemeColor;
    View mStartEndTimeView;
    StartEndTimeViewHolder mStartEndTimeViewHolder;
    /**
     * Last list position, headers included, that scrollToCurrentStation scrolled to.
     */
    private int smoothPosition = -1;
    AbsListView.OnScrollListener listViewOnScrollListener;
    /**
     * Height of one station row, null until smoothScrollToPositionFromTop first inflates and
     * measures one, then reused for every later scroll.
     */
    Integer listItemViewHeight = null;
    boolean lineEnableRemind = true;

    /**
     * Holds two copies of the start/end time row. The bound fields sit in the list's second
     * header, and the Pinned fields in an overlay row that is shown once that header scrolls away.
     */
    public static class StartEndTimeViewHolder {
        @Bind(R.id.tv_start_time)
        TextView startTimeText;
        @Bind(R.id.tv_end_time)
        TextView endTimeText;


        View startEndTimeView;
        TextView startTimeTextPinned;
        TextView endTimeTextPinned;
        public boolean pinnedHeaderVisible = false;
        RelativeLayout pinnedHeader;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        GalbevioCity city = GalbevioCityManager.getCurrentCity();
        if (city != null && !GalbevioUtils.isEmpty(city.getName())) {
            cityName = city.getName();
            cityName = GalbevioSettings.formatCityName(cityName);
        }
        setContentView(R.layout.line_detail_activity);

        if (getIntent() != null && getIntent().hasExtra(LINES_TAG)) {
            // Only ConnectingLine elements are kept; other objects in the serialized list are
            // skipped.
            ArrayList lines = (ArrayList) getIntent().getSerializableExtra(LINES_TAG);
            for (Object line : lines) {
                if (line instanceof ConnectingLine)
                    mLines.add((ConnectingLine) line);
            }
        }

        if (getIntent() != null && getIntent().hasExtra(LINE_ENABLE_REMIND_TAG)) {
            lineEnableRemind = getIntent().getBooleanExtra(LINE_ENABLE_REMIND_TAG, true);
        }

        if (getIntent() != null && getIntent().hasExtra(POI_LINES_TAG)) {
            ArrayList lines = (ArrayList) getIntent().getSerializableExtra(POI_LINES_TAG);
            // An empty list throws here. The single line built below can later be expanded into
            // one page per direction by fetchBusLineWithGalbevioAPI when its direction is negative.
            PoiSearchResult.PoiLine line = (PoiSearchResult.PoiLine) lines.get(0);
            // Any lines read from LINES_TAG are dropped and replaced by one line built from the
            // POI's id and name, with the arrival station as terminal and the departure times.
            mLines.clear();
            ConnectingLine connectingLine = new ConnectingLine();
            connectingLine.setId(line.getId());
            connectingLine.setName(line.getName());
            connectingLine.setTerminal(line.getInfo().getArrival_station());
            connectingLine.setStart_time(line.getInfo().getDeparture_start_time());
            connectingLine.setEnd_time(line.getInfo().getDeparture_end_time());
            mLines.add(connectingLine);

        }
        if (getIntent() != null && getIntent().hasExtra(SELECTION_TAG)) {
            // Read after the line list is final; it is used directly as an index into mLines for
            // the opening theme colour and page.
            defaultPageIndex = getIntent().getIntExtra(SELECTION_TAG, 0);
        }


        // With no lines nothing else is set up: no searches, pager adapter, map, list or receiver.
        // onDestroy's null checks allow for that.
        if (mLines.isEmpty()) {
            return;
        }
        mBusLineSearch = BusLineSearch.newInstance();
        mBusLineSearch.setOnGetBusLineSearchResultListener(this);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // The toolbar gets the fixed header colour; mThemeColor instead tints the route overlays
        // and station list.
        mThemeColor = GalbevioSettings.getLineThemeColor(mLines.get(defaultPageIndex));
        mHeaderThemeColor = getResources().getColor(R.color.galbevio_light_header_background);
        if (toolbar != null)
            toolbar.setBackgroundColor(mHeaderThemeColor);
        mLineInfoAdapter = new LineDetailHeaderPageAdapter(getSupportFragmentManager(), mLines);
        viewPager.setAdapter(mLineInfoAdapter);
        viewPager.setEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets what belongs to the previous line: checked rows, real-time data, route
                // and bus overlays and popups. It recolours for the new line and sets
                // firstFillListItem so the new route scrolls to its station, then fetches the new
                // page's route.
                Timber.e("onPageSelected");
                mListView.clearChoices();
                if (mStationListAdapter != null)
                    mStationListAdapter.clearRealTimeData();
                firstFillListItem = true;
                if (mLineDetailLineOverlayManager != null) {
                    mLineDetailLineOverlayManager.clearOverlays();
                    mLineDetailLineOverlayManager.hidePopWindow();
                    clearRealTimeOverlayer();
                }
                mThemeColor = GalbevioSettings.getLineThemeColor(mLines.get(position));
                if (toolbar != null)
                    toolbar.setBackgroundColor(mHeaderThemeColor);
                if (mLineDetailLineOverlayManager != null) {
                    mLineDetailLineOverlayManager.setTintColor(mThemeColor);
                }
                if (mLineDetailRealTimeBusOverlayManager != null) {
                    mLineDetailRealTimeBusOverlayManager.setTintColor(mThemeColor);
                }
                if (mStationListAdapter != null)
                    mStationListAdapter.setThemeColor(mThemeColor);
                fetchBusLineWithGalbevioAPI();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        Timber.e("mLines.getSelectPosition()" + mLines.getSelectPosition());
        viewPager.setCurrentItem(defaultPageIndex);
       if (defaultPageIndex != 0) {
            viewPager.setCurrentItem(defaultPageIndex, false);
        }
        pageIndicator.setViewPager(viewPager);

        bindMapView();
        initLocationClient(GalbevioSettings.DEFAULT_SCAN_SPAN);


        // Header 0 is a blank spacer over the map and header 1 the start/end time row.
        // configPinnedHeader and every headers-count offset in this class rely on these two coming
        // before the stations.
        listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header, mListView, false);
        mListView.addHeaderView(listHeader, null, true);
        mStartEndTimeViewHolder = createStartEndTimeViewHolder();
        mStartEndTimeView = mStartEndTimeViewHolder.startEndTimeView;
        mListView.addHeaderView(mStartEndTimeView, null, true);
        mListView.setOnItemClickListener(this);
        // The spacer lies over the map, so its touches are handed to the map view and consumed,
        // letting the map be dragged through the top of the list.
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mMapView.onTouchEvent(event);
                return true;
            }
        });



        // mBaiduMap must be set before setupBaiduMap. The overlay managers are only created after
        // it, which is why its marker listener checks them for null.
        mBaiduMap = mMapView.getMap();

        setupBaiduMap();
        mLineDetailLineOverlayManager = new LineDetailLineOverlayManager(mMapView, this, mThemeColor);
        mLineDetailRealTimeBusOverlayManager = new LineDetailRealTimeBusOverlayManager(mMapView, this, mThemeColor);

        // updateUIWithValidation checks mStationAdapterData for null, because that data is only
        // created by setupListView on the next line.
        fetchBusLineWithGalbevioAPI();
        setupListView();

        // Optional LatLng extra to centre the map on at start.
        if (getIntent() != null && getIntent().hasExtra("LAST_CITY_TAG")) {
            LatLng lastLocation = getIntent().getParcelableExtra("LAST_CITY_TAG");
            centerLocation(lastLocation);
        }

        // Redraws the station rows whenever LineDetailStationAdapter broadcasts its refresh
        // action; registered here and unregistered in onDestroy.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(LineDetailStationAdapter.REFRESH_STATION_UI_ACTION) && mStationListAdapter != null) {
                    mStationListAdapter.notifyDataSetChanged();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(LineDetailStationAdapter.REFRESH_STATION_UI_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    private StartEndTimeViewHolder createStartEndTimeViewHolder() {
        // The list copy is inflated against mListView and bound by ButterKnife. The pinned copy is
        // found in the activity layout, made transparent and hidden until configPinnedHeader shows
        // it.
        StartEndTimeViewHolder viewHolder = new StartEndTimeViewHolder();
        viewHolder.startEndTimeView = getLayoutInflater().inflate(R.layout.station_list_header_view, mListView, false);
        ButterKnife.bind(viewHolder, viewHolder.startEndTimeView);
        viewHolder.pinnedHeader = (RelativeLayout) findViewById(R.id.rl_start_end_time_container);
        viewHolder.pinnedHeader.setBackgroundColor(0);
        hidePinnedHeader(viewHolder.pinnedHeader);
        viewHolder.startTimeTextPinned = (TextView) viewHolder.pinnedHeader.findViewById(R.id.tv_start_time);
        viewHolder.endTimeTextPinned = (TextView) viewHolder.pinnedHeader.findViewById(R.id.tv_end_time);
        return viewHolder;
    }

    private void showPinnedHeader(View pinnedHeader) {
        ViewUtils.setGone(pinnedHeader, false);
    }

    private void hidePinnedHeader(View pinnedHeader) {
        ViewUtils.setGone(pinnedHeader, true);
    }

    View listHeader;

    private void setupListView() {

        // The scroll listener is attached only inside the posted runnable below, after the spacer
        // height has been fixed, so no parallax offset is computed from the unfixed height.
        listViewOnScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // When scrolling stops, the map and pinned-row offsets are applied again from the
                // final first visible position.
                if (scrollState == SCROLL_STATE_IDLE) {
                    parallaxMapView(mMapView, listHeader, mListView.getFirstVisiblePosition());

                    int first = view.getFirstVisiblePosition();
                    int count = view.getLastVisiblePosition() - first + 1;
                    configPinnedHeader(view, first, count, mStationListAdapter == null ? 0 : mStationListAdapter.getCount());
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                parallaxMapView(mMapView, listHeader, firstVisibleItem);
                configPinnedHeader(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        };
        // The adapter starts with an empty wrapper; the route reaches it later through that same
        // wrapper object.
        mStationAdapterData = new BusLineResponseWrapper(null, null);
        mStationListAdapter = new LineDetailStationAdapter(this, mStationAdapterData, mThemeColor, mListView, lineEnableRemind);
        mListView.setAdapter(mStationListAdapter);
        mListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();
                mListView.setOnScrollListener(listViewOnScrollListener);
            }
        });
    }

    private void configPinnedHeader(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Only firstVisibleItem is used: the pinned row shows from position 2 on, when both
        // headers are above the top. Example: first visible 1 means the in-list time row may still
        // show, so the pinned copy is hidden. Exceptions are printed, not thrown.
        boolean newPinnedHeaderVisible = true;
        if (mStartEndTimeViewHolder != null) {

            newPinnedHeaderVisible =  (firstVisibleItem >= 2);
            try {
                if (!newPinnedHeaderVisible) {
                    mStartEndTimeViewHolder.pinnedHeaderVisible = false;
                    hidePinnedHeader(mStartEndTimeViewHolder.pinnedHeader);
                } else if (newPinnedHeaderVisible){
                    mStartEndTimeViewHolder.pinnedHeaderVisible = true;
                    showPinnedHeader(mStartEndTimeViewHolder.pinnedHeader);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parallaxMapView(final MapView mMapView, final View listHeader, final int firstVisibleItem) {

        if (listHeader != null) {
            if (firstVisibleItem == 0) {
                    // While the spacer is visible, the map moves half as far as the spacer's top
                    // and the pinned row the full distance. This keeps the map at half scroll
                    // speed and the pinned row at the spacer's bottom. Example: top -300 gives map
                    // -150 and pinned row -300. The halving is integer division, so -301 also
                    // gives -150.
                    final float ty = listHeader.getTop() / 2;
                    mMapView.post(new Runnable() {
                        @Override
                        public void run() {
                            mMapView.setTranslationY(ty);
                            mStartEndTimeViewHolder.pinnedHeader.setTranslationY(ty * 2);
                        }
                    });
            } else {
                // Once the spacer has left the screen, both offsets stay at the values for a
                // spacer fully scrolled off. Example: height 600 gives map -300 and pinned row
                // -600.
                final int translationY = -listHeader.getHeight() / 2;
                mMapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mMapView.setTranslationY(translationY);
                        mStartEndTimeViewHolder.pinnedHeader.setTranslationY(translationY * 2);
                    }
                });

            }
        }

    }

    /**
     * Resizes the blank list header so its bottom lines up with the map view's bottom,
     * and places the pinned header right below it.
     */
    private void fixListHeaderYToAlignWithMapView() {
        Rect mapR = new Rect(), headerR = new Rect(), listViewR = new Rect();
        mMapView.getGlobalVisibleRect(mapR);
        listHeader.getGlobalVisibleRect(headerR);
        mListView.getDrawingRect(listViewR);

        // Both rects are in screen coordinates, so the difference is how far the spacer must grow.
        // Example: map bottom 900 and spacer bottom 700, with a layout height of 700, give delta
        // 200 and a new height of 900. The rects need a finished layout, which is why
        // setupListView posts this.
        int delta = mapR.bottom - headerR.bottom;
        int listHeaderHeight = listHeader.getLayoutParams().height + delta;
        listHeader.getLayoutParams().height = listHeaderHeight;
        listHeader.invalidate();


        // The pinned row's top margin is set to the new spacer height, so with no translation it
        // sits right under the spacer; parallaxMapView then shifts it. The params object is
        // changed in place.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mStartEndTimeViewHolder.pinnedHeader.getLayoutParams();
        params.topMargin = listHeaderHeight;
        mStartEndTimeViewHolder.pinnedHeader.invalidate();


    }

    private void bindMapView() {
        // Assigns the map and control views of the included map layout to fields inherited from
        // MapActivity. setupBaiduMap and setMapControlVisibility use them, so this must run before
        // both.
        View root = findViewById(R.id.baidumap_bundle);
        mMapView = (MapView)root.findViewById(R.id.bmapView);
        mMarkPin = (ImageView) root.findViewById(R.id.marker_pin);
        center = root.findViewById(R.id.center);
        relocateImage = (ImageView) root.findViewById(R.id.relocate_iv);
        favouriteImage = (ImageView) root.findViewById(R.id.favourite_iv);
    }

    @Override
    protected void onSchedulerFired() {
        // Tick of the scheduler started in onResume; each tick refetches the real-time buses of
        // the current page.
        if (GalbevioSettings.isDebug()) {
        }
        fetchRealTimeHead();

    }

    private void fetchRealTimeHead() {
        fetchLineRealTimeData();

    }


    private void fetchLineRealTimeData() {
        Timber.v("fetchLineRealTimeData start");
        // The line is taken once, when the task starts, and both call and onSuccess use that
        // captured line.
        final ConnectingLine currentLine = getCurrentLine();
        new SafeAsyncTask<List<RealTimeBus>>() {
            @Override
            public List<RealTimeBus> call() throws Exception {
                List<RealTimeBus> cars = null;
                // Lines that CarManager reports without real-time support yield null. A null
                // result leaves the bus overlays and list as they are.
                if (!CarManager.getInstance().hasRealTimeInfo(currentLine)) {
                    cars = null;
                } else {
                    cars = CarManager.requestCarRealTimeInfo(currentLine, bootstrapService);
                    if (cars != null) {
                        GalbevioCity city = GalbevioCityManager.getCurrentCity();
                        // Bus positions are worked out against mBusLineInfo, the route loaded for
                        // the current page.
                        CarManager.calculateCarRealTimeInfo(cars, mBusLineInfo, currentLine, city);
                        CarManager.getInstance().cacheRealTimeBuses(currentLine);
                    }
                }


                return cars;
            }

            @Override
            public void onSuccess(List<RealTimeBus> cars) {

                Timber.v("fetchLineRealTimeData complete "
                                + currentLine.getName()
                                + ",total "
                                + String.valueOf(cars == null ? "null" : (cars.size() + "cars" ))
                );
                if (cars != null) {

                    BusLineInfo busLineInfo = mBusLineInfo;
                    clearRealTimeOverlayer();
                    // The bus markers are drawn from the line's own real-time list, while the
                    // station adapter gets the list returned by call.
                    drawRealTimeOverlayer(currentLine.getRealTimeBuses(), busLineInfo, currentLine);
                    if (mStationListAdapter != null) {
                        mStationListAdapter.clearRealTimeData();
                        mStationListAdapter.addRealTimeData(cars);
                        mStationListAdapter.notifyDataSetChanged();
                    }
                }
            }


        }.execute();
    }

    /**
     * station_index is 1-based, and 0 gives -1, which zooms the map to the whole line instead.
     * Otherwise the list scrolls there and a click is posted on that row, so the station is
     * checked and its map popup opens. Example: station_index 5 is data row 4, which is centred and
     * clicked at list position 6 past the two headers.
     */
    public void scrollToCurrentStation() {
        ConnectingLine currentLine = getCurrentLine();
        int dataPosition = currentLine.getStation_index() - 1;
        int currentPosition = dataPosition;
        Timber.v("scrollToCurrentStation currentPosition:" + currentPosition);
        if (currentPosition == -1) {
            mLineDetailLineOverlayManager.zoomToSpan();
        } else if (currentPosition >= 0 && mListView.getAdapter() != null) {
            int position;
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            if (currentPosition >= mListView.getAdapter().getCount()) {
                currentPosition = mListView.getAdapter().getCount() - 1;
            }
            position = currentPosition + mListView.getHeaderViewsCount();
            smoothPosition = position;
            smoothScrollToPositionFromTop(mListView, smoothPosition);
            // The click is queued after the scroll posted by smoothScrollToPositionFromTop. It
            // goes through onItemClick as a tap would, checking the row and opening the station
            // popup.
            mListView.post(new Runnable() {
                @Override
                public void run() {

                    mListView.performItemClick(
                            mListView.getChildAt(mListView.getHeaderViewsCount() + dataPosition),
                            mListView.getHeaderViewsCount() + dataPosition,
                            mListView.getAdapter().getItemId(dataPosition));
                }
            });
        }
    }


    private void drawRealTimeOverlayer(List<RealTimeBus> realTimeBuses, BusLineInfo busLineInfo, ConnectingLine busLine) {
        mLineDetailRealTimeBusOverlayManager.drawOverlays(realTimeBuses, busLineInfo, busLine);

    }

    /**
     * Removes the bus markers and closes any bus popup; onPageSelected and each real-time refresh
     * call this before drawing again.
     */
    private void clearRealTimeOverlayer() {
        mLineDetailRealTimeBusOverlayManager.clearOverlays();
        mLineDetailRealTimeBusOverlayManager.hidePopWindow();
    }

    /**
     * A single line with a negative direction is treated as a placeholder. Each direction key in
     * the response's station list becomes its own page, and the pager is rebuilt in onSuccess. Any
     * null or error result, or a failed request, falls back to the Baidu search by the current
     * line's name. A result that comes after the page changed is dropped.
     */
    private void fetchBusLineWithGalbevioAPI() {
        new SafeAsyncTask<BusLineResult>() {

            // Set in call when the screen holds one line with a negative direction; onSuccess then
            // rebuilds the pager from the same result.
            boolean needToAddLinePageData = false;
            // The task's line and its route, set in call(); onSuccess makes the route the screen's
            // only while that line is still the current page.
            ConnectingLine curLine;
            BusLineInfo busLineInfo;
            @Override
            public BusLineResult call() throws Exception {
                // A null response or any thrown error leaves call and reaches onException, which
                // falls back to Baidu.
                long cityId = GalbevioSettings.getCurrentCityId();
                curLine = getCurrentLine();
                BusLineResult result  = null;
                if (curLine == null) {
                    result = null;
                } else {
                    String identification = GalbevioUtils.getIdentification();
                    BusLineResponse resp = bootstrapService.getBusLine(cityId, curLine.getId(), identification);
                    // Valid means a result with no error and at least one route. Anything else
                    // leaves busLineInfo null and returns null, which onSuccess sends to Baidu.
                    if (resp.getResult() != null && resp.getResult().getError() == null && resp.getResult().getRoute_list() != null && !resp.getResult().getRoute_list().isEmpty()) {


                        if (mLines.size() == 1 && mLines.get(0).getDirection() < 0) {
                            needToAddLinePageData = true;

                        }
                        int direction;
                        if (needToAddLinePageData) {
                            List<ConnectingLine> connectLines = buildConnectLinesFromBusLineResponse(resp.getResult(), mLines.get(0));
                            // Takes the direction of the entry that will sit at the current pager
                            // index after the rebuild, so the route matches the page shown.
                            ConnectingLine pageLine = connectLines.get(viewPager.getCurrentItem());
                            direction = pageLine.getDirection();
                        } else {
                            direction = curLine.getDirection();
                        }
                        // The route is stored on both the task and curLine. When the pages are
                        // rebuilt, curLine is the replaced placeholder, so onSuccess also sets the
                        // route on the new current line.
                        busLineInfo = resp.getResult().toBusLineInfo(direction);
                        curLine.setBusLineInfo(busLineInfo);
                        result = resp.getResult();
                    } else {
                        result = null;
                    }
                }
                return result;
            }

            @Override
            public void onSuccess(BusLineResult busLine) {
                if (curLine != getCurrentLine()) {
                    // The page changed while this ran; the request of the page shown draws it.
                    return;
                }
                if (busLineInfo != null) {
                    mBusLineInfo = busLineInfo;
                }
                // A new adapter over the rebuilt mLines replaces the old one; the pager's current
                // index then selects one of the built direction lines.
                if (needToAddLinePageData) {
                    List<ConnectingLine> connectLines = buildConnectLinesFromBusLineResponse(busLine, mLines.get(0));
                    mLines.clear();
                    mLines.addAll(connectLines);
                    mLineInfoAdapter = new LineDetailHeaderPageAdapter(getSupportFragmentManager(), mLines);
                    viewPager.setAdapter(mLineInfoAdapter);
                    ConnectingLine currentLine = getCurrentLine();
                    currentLine.setBusLineInfo(mBusLineInfo);
                }
                if (busLine != null && busLine.getError() == null && busLine.getRoute_list() != null && !busLine.getRoute_list().isEmpty()) {
                    if (GalbevioSettings.isDebug()) {
                        Timber.i("fetchBusLineWithGalbevioAPI onSuccess");
                    }

                    // A valid route is drawn and its real-time buses are fetched at once, without
                    // waiting for the next scheduler tick.
                    updateUIWithValidation();
                    fetchRealTimeHead();
                } else { //如果数据有问题，就需要用百度的数据
                    if (GalbevioSettings.isDebug()) {
                        Timber.i("fetchBusLineWithGalbevioAPI fail, try to use baidu API");
                    }
                    fetchBusLineWithBaiduAPI(getCurrentLine().getName());
                }
            }

            // A failed request (no network, no reply) falls back to Baidu as well, unless the
            // page changed while it ran, as in onSuccess.
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (curLine == getCurrentLine()) {
                    fetchBusLineWithBaiduAPI(getCurrentLine().getName());
                }
            }
        }.execute();
    }


    private List<ConnectingLine> buildConnectLinesFromBusLineResponse(BusLineResult busLineResult, ConnectingLine originLine) {
        // Builds one page per station-list key, parsed as the direction number. Example: keys "0"
        // and "1" give two lines. Direction 0 is even, so it gets the departure station as
        // terminal and the departure times; direction 1 gets the arrival station and arrival
        // times. Lines follow the map's key order, and a key that is not a number throws
        // NumberFormatException.
        List<String> directions = new ArrayList<String>(busLineResult.getStation_list().keySet());

        int count = directions.size();
        List<ConnectingLine> connectingLines = new ArrayList<>(count);
        for(int i = 0; i < count; i++) {
            int direction = Integer.parseInt(directions.get(i));
            boolean isShangXing = (direction & 1) == 0;
            ConnectingLine line = ConnectingLine.from(originLine);
            line.setDirection(direction);
            List<BusLineInfo.Station> list = (List) busLineResult.getStation_list().get(direction);
            if (isShangXing) {
                line.setTerminal(busLineResult.getInfo().getDeparture_station());
                line.setStart_time(busLineResult.getInfo().getDeparture_start_time());
                line.setEnd_time(busLineResult.getInfo().getDeparture_end_time());
            } else {
                line.setTerminal(busLineResult.getInfo().getArrival_station());
                line.setStart_time(busLineResult.getInfo().getArrival_start_time());
                line.setEnd_time(busLineResult.getInfo().getArrival_end_time());
            }
            connectingLines.add(line);

            Timber.e("buildConnectLinesFro " + line);

            Timber.e(line.getId() + "@" + line.getTerminal() + "@" + line.getDirection() + "@" + line.hashCode());
        }
        return connectingLines;
    }

    private void fetchBusLineWithBaiduAPI(String keyword) {
        // First fallback step: a city POI search for the line name, up to 80 results in one page,
        // answered in onGetPoiResult. It does nothing once mPoiSearch is null.
        Timber.d("fetchBusLineWithBaiduAPI " + keyword + cityName);
        if (mPoiSearch != null)
            mPoiSearch.searchInCity(new PoiCitySearchOption()
                    .city(cityName)
                    .keyword(keyword)
                    .pageCapacity(80));
    }


    private void updateUIWithValidation() {
        final ConnectingLine currentLine = getCurrentLine();
        // Without a loaded route this only logs. Otherwise the route and current line go to the
        // overlay manager and the shared adapter data, and both copies of the time row are shown
        // and filled.
        if (mBusLineInfo == null) {
            Timber.e("updateUIWithValidation():mBusLineInfo is null");
        } else {

            if (mLineDetailLineOverlayManager != null) {
                mLineDetailLineOverlayManager.setData(mBusLineInfo, currentLine);
                mLineDetailLineOverlayManager.drawOverlays();
            }
            if (mStationAdapterData != null) {
                mStationAdapterData.busLineInfo = mBusLineInfo;
                mStationAdapterData.currentLine = getCurrentLine();
                mStationListAdapter.notifyDataSetChanged();
            }
            if (mStartEndTimeViewHolder != null && currentLine != null) {
                ViewUtils.setGone(mStartEndTimeView, false);
                ViewUtils.setGone(mStartEndTimeViewHolder.pinnedHeader, false);
                Timber.e("starttime " + currentLine.getStart_time());
                Timber.e("endtime " + currentLine.getEnd_time());
                mStartEndTimeViewHolder.startTimeText.setText(currentLine.getStart_time());
                mStartEndTimeViewHolder.startTimeTextPinned.setText(currentLine.getStart_time());
                mStartEndTimeViewHolder.endTimeText.setText(currentLine.getEnd_time());
                mStartEndTimeViewHolder.endTimeTextPinned.setText(currentLine.getEnd_time());
            }

            // Real-time refreshes do not pass through here, so the list only jumps to the current
            // station after a route load.
            if (firstFillListItem) {
                firstFillListItem = false;
                scrollToCurrentStation();
            }
        }
    }


    private BusLineInfo getBusLineInfoFromBaidu(List<BusLineInfo> busLineInfos, ConnectingLine currentLine) {
        // Picks the Baidu route that runs in the current line's direction; both the departure and
        // terminal names are required, or null is returned. The first pass accepts a route whose
        // first and last stops are exactly those two names.
        BusLineInfo retInfo = null;
        if (GalbevioUtils.isEmpty(busLineInfos) || currentLine == null) {
            Timber.e("input value is empty");
        } else {
            String departureName = currentLine.getDeparture();
            String terminalName = currentLine.getTerminal();
            if (!GalbevioUtils.isEmpty(departureName) && !GalbevioUtils.isEmpty(terminalName)) {  //如果起点站跟终点站点信息都不为空，可以快速判断线路的可用性
                for (BusLineInfo info : busLineInfos) {
                    List<BusLineInfo.Station> stationList = info.getStation_list();
                    if (stationList != null && stationList.size() >= 2) {
                        String startName = stationList.get(0).stop_name;
                        String endName = stationList.get(stationList.size() - 1).stop_name;
                        if (startName.equals(departureName) && endName.equals(terminalName)) {

                            Timber.d("%s: %s => %s, quick match, try to loop", currentLine.getName(), currentLine.getDeparture(), currentLine.getTerminal());
                            retInfo = info;
                            break;
                        }
                    }
                }

                // The second pass finds the first index of each of the four names in each route.
                // It accepts a route if the terminal comes after the departure, or the next stop
                // after the current one. Example: stops A,B,C,D with departure B and terminal D
                // give 1 and 3, a match; the reversed D,C,B,A gives 2 and 0 and must pass the
                // current/next test instead.
                if (retInfo == null) {
                    String curStationName = currentLine.getStation().getName();
                    String nextStationName = currentLine.getNext_stop();
                    for (BusLineInfo info : busLineInfos) {
                        List<BusLineInfo.Station> stationList = info.getStation_list();
                        if (stationList != null && stationList.size() >= 2) {
                            Timber.e("%s: %s => %s, quick match failed, try to loop", currentLine.getName(), currentLine.getDeparture(), currentLine.getTerminal());
                            int startIndex = -1;
                            int endIndex = -1;
                            int curIndex = -1;
                            int nextIndex = -1;

                            for (int i = 0; i < stationList.size(); i++) {
                                if (startIndex == -1 && departureName != null && departureName.equals(stationList.get(i).stop_name)) {
                                    startIndex = i;
                                }
                                if (endIndex == -1 && terminalName != null && terminalName.equals(stationList.get(i).stop_name)) {
                                    endIndex = i;
                                }
                                if (curIndex == -1 && curStationName != null && curStationName.equals(stationList.get(i).stop_name)) {
                                    curIndex = i;
                                }
                                if (nextIndex == -1 && nextStationName != null && nextStationName.equals(stationList.get(i).stop_name)) {
                                    nextIndex = i;
                                }
                            }

                            // && binds tighter than ||, so each pair of indices is tested on its
                            // own and either pair is enough.
                            if (startIndex != -1 && endIndex != -1 && endIndex > startIndex || curIndex != -1 && nextIndex != -1 && nextIndex > curIndex) {
                                retInfo = info;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return retInfo;
    }

    private ConnectingLine getCurrentLine() {
        // Returns null instead of throwing when the pager index has no entry in mLines, logging
        // the exception; fetchBusLineWithGalbevioAPI checks for that null.
        ConnectingLine currentLine = null;
        try {
            int curPosition = viewPager.getCurrentItem();
            currentLine = mLines.get(curPosition);
        } catch (Exception exception) {
            Timber.e(exception,"exception in getCurrentLine()");
            exception.printStackTrace();
        }
        return currentLine;
    }


    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();

        // Starts at DEFAULT_MAP_ZOOM_LEVEL; scrollToCurrentStation can later zoom to the whole
        // line.
        MapStatus mapStatus = new MapStatus.Builder()
                .zoom(DEFAULT_MAP_ZOOM_LEVEL)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // Tapping the map outside a marker closes the station popup; taps on map POIs are not
        // consumed.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                mLineDetailLineOverlayManager.hidePopWindow();
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // 返回true时表示该动作已被处理，不对地图进行操作
                if (mLineDetailLineOverlayManager != null && mLineDetailLineOverlayManager.getIndexOfMarker(marker) >= 0) {
                    // Station markers are checked first. Their index is the station's data index,
                    // so it is shifted by the two headers for the list, checked in both list and
                    // adapter, and centred before the overlay manager handles the tap. Bus markers
                    // go to the real-time manager, and any other marker returns false so the map
                    // handles it.
                    int position = mLineDetailLineOverlayManager.getIndexOfMarker(marker);
                    if (position != -1) {
                        mLineLastSelection = position;
                        int positionInListview = position + mListView.getHeaderViewsCount();

                        mListView.setItemChecked(positionInListview, true);
                        mStationListAdapter.setItemChecked(position, true);
                        mStationListAdapter.notifyDataSetChanged();
                        smoothScrollToPositionFromTop(mListView, positionInListview);
                        return mLineDetailLineOverlayManager.onBusStationClick(position);
                    }
                }
                if (mLineDetailRealTimeBusOverlayManager != null && mLineDetailRealTimeBusOverlayManager.getIndexOfMarker(marker) >= 0) {
                    int position = mLineDetailRealTimeBusOverlayManager.getIndexOfMarker(marker);
                    if (position != -1) {
                        return mLineDetailRealTimeBusOverlayManager.onRealTimeBusClick(position);
                    }
                }
                return false;
            }
        });

        // The relocate and favourite buttons of the shared map layout are hidden on this screen.
        setMapControlVisibility(View.GONE);
    }



    private void smoothScrollToPositionFromTop(HeaderUntouchableListView mListView, final int positionInListview) {
        // Scrolls so the given row ends up centred. Example: a 1200 px list and a 100 px row give
        // an offset of 550, putting the row's top 550 px below the list top. The scroll itself is
        // posted to the list's message queue.
        final int listViewHeight = mListView.getHeight();
        if (listItemViewHeight == null) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.line_detail_station_item, mListView, false);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listItemViewHeight = itemView.getMeasuredHeight();
        }
        final int offset = listViewHeight / 2 - listItemViewHeight / 2;

        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollToPositionFromTop(positionInListview, offset);
            }
        });
    }

    private void setMapControlVisibility(int visibility) {
        relocateImage.setVisibility(visibility);
        favouriteImage.setVisibility(visibility);
    }

    @OnClick(R.id.back_image)
    public void back() {
        finish();
    }

    @Override
    public void finish() {
        // A result is set only when pages exist: the current pager index and the entry of mLines
        // at defaultPageIndex. A screen opened without lines returns no data.
        if (mLineInfoAdapter != null && mLineInfoAdapter.getCount() > 0) {
            Intent intent = new Intent().putExtra(DETAIL_VIEW_PAGE_SELECTION_TAG, viewPager.getCurrentItem());
            intent.putExtra(DETAIL_LINE_TAG, mLines.get(defaultPageIndex));
            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions include the two headers. A tap on a header gives a negative index, which
        // still reaches setItemChecked but skips the map overlay.
        mStationListAdapter.setItemChecked(position - mListView.getHeaderViewsCount(), true);
        mStationListAdapter.notifyDataSetChanged();
        int busIndex = position - mListView.getHeaderViewsCount();
        if (busIndex >= 0) {
            mLineDetailLineOverlayManager.onBusStationClick(busIndex);
        }
    }

    /**
     * Fallback step 2: keep the uids of bus and subway line POIs and search them one at a time;
     * each next request is sent from onGetBusLineResult. With no line POIs, or none found, a
     * dialog closes the screen.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            try {
                mBusLineIDList.clear();
                mBusLineInfos.clear();
                for (PoiInfo poi : poiResult.getAllPoi()) {
                    // Only bus and subway line POIs are kept; stops and other places matching the
                    // name are skipped.
                    if (poi.type == com.baidu.mapapi.search.core.PoiInfo.POITYPE.BUS_LINE || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {
                        mBusLineIDList.add(poi.uid);
                    }
                }
                if (mBusLineIDList.isEmpty()) {
                    Timber.e("baidu can not found and data ");
                    showBusInfoNotFoundDialog();
                } else {
                    // busLineIdIndex is post-incremented, so after the first request it points at
                    // the next uid to search.
                    busLineIdIndex = 0;
                    // 拿到全部poi后一个个检索
                    if (mBusLineSearch != null)
                        mBusLineSearch.searchBusLine(new BusLineSearchOption()
                                .city(cityName)
                                .uid(mBusLineIDList.get(busLineIdIndex++)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Timber.e("baidu api onGetPoiResult returns no station");
            showBusInfoNotFoundDialog();
        }
    }

    private void showBusInfoNotFoundDialog() {
        // Confirming finishes the activity, so finish sets the usual result when pages exist.
        new AlertDialog.Builder(this)
                .setMessage(R.string.can_not_found_the_line_detail)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetBusLineResult(com.baidu.mapapi.search.busline.BusLineResult busLineResult) {
        // Each answer is stored, then the next uid is requested until all are used. Example: with
        // three uids, onGetPoiResult sends uid 0 and leaves the index at 1, and the first two
        // answers send uids 1 and 2. The third answer finds the index at 3 and picks a route. With
        // no match the dialog shows and updateUIWithValidation only logs. An exception here is
        // printed and ends the chain.
        try {
            mBusLineInfos.add(BusLineInfo.fromBaiduLineResult(busLineResult));
            if (busLineIdIndex < mBusLineIDList.size()) {
                if (mBusLineSearch != null)
                    mBusLineSearch.searchBusLine(new BusLineSearchOption()
                            .city(cityName)
                            .uid(mBusLineIDList.get(busLineIdIndex++)));
            } else {
                ConnectingLine currentLine = getCurrentLine();
                mBusLineInfo = getBusLineInfoFromBaidu(mBusLineInfos, currentLine);
                if (mBusLineInfo == null) {
                    showBusInfoNotFoundDialog();
                }
                currentLine.setBusLineInfo(mBusLineInfo);

                updateUIWithValidation();

                fetchRealTimeHead();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The interval comes from a string resource and falls back to 15 when it is not a whole
        // number.
        String interval = BootstrapApplication.getInstance().getString(R.string.schedule_interval_in_detail);
        int repeatInterval = 15;
        try {
            repeatInterval = Integer.valueOf(interval);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The scheduler runs only while the screen is resumed; onPause stops it and unregisters
        // its receiver again.
        startScheduler(repeatInterval, "com.galbevio.ykt.refresh_real_time_action");
        registerSchedulerReceiver();



    }

    @Override
    protected void onPause() {
        super.onPause();
        stopScheduler();
        super.unregisterSchedulerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the searches makes later fallback calls do nothing. mReceiver is null when
        // onCreate returned early with no lines.
        if (mBusLineSearch != null) {
            mBusLineSearch.destroy();
            mBusLineSearch = null;
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
