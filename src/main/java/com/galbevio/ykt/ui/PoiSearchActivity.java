/*
 * Runs a point-of-interest search for a keyword in the current city and lists the bus lines and
 * bus stations it returns. A query from the search view's submit or from an ACTION_SEARCH intent
 * goes to onClickSearchPOI. That method starts a SafeAsyncTask whose success handler sorts the
 * response into the buckets of mPoiResultListDataWrapper, builds display rows and attaches a new
 * adapter. The wrapper's poiResults list is the state that the adapter and the row click listener
 * share. init must run before any search so that the listener the success handler hands to each
 * new adapter exists. Tapping a line row opens LineDetailActivity with that line.
 */
package com.galbevio.ykt.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.mapapi.search.core.PoiInfo;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.POIResult;
import com.galbevio.ykt.entity.PoiSearchResult;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.SelectableList;
import com.galbevio.ykt.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PoiSearchActivity extends BootstrapActivity {

    @Bind(R.id.poi_search_result_list)
    ListView mPoiSearchResultList;

    @Bind(R.id.sv_search_poi)
    SearchView searchView;

    @Bind(R.id.rl_no_data)
    ViewGroup nodataLayout;

    /**
     * Rebuilt on each successful search, always over the same poiResults list.
     */
    private POIListAdapter mPoiAdapter;

    private View.OnClickListener mPoiResultListener;

    /**
     * Holds the latest search so that a new query can cancel one still running.
     */
    private SafeAsyncTask searchPOITask;

    /**
     * Created in the constructor so its lists exist before init gives poiResults to the first
     * adapter.
     */
    POIListDataWrapper mPoiResultListDataWrapper;

    /**
     * These constants are resolved from the application's resources when the class is first
     * initialized, so the application instance must exist by then. They serve as section names for
     * rows and as the check in the click listener.
     */
    public static final String GUI_JIAO_ZHAN_DIAN = BootstrapApplication.getInstance().getString(R.string.guijiao_zhandian);
    public static final String GONG_JIAO_ZHAN_DIAN = BootstrapApplication.getInstance().getString(R.string.gongjiao_zhandian);
    public static final String GUI_JIAO_XIAN_LU = BootstrapApplication.getInstance().getString(R.string.guijiao_xianlu);
    public static final String GONG_JIAO_XIAN_LU = BootstrapApplication.getInstance().getString(R.string.gongjiao_xianlu);

    public PoiSearchActivity() {
        mPoiResultListDataWrapper = new POIListDataWrapper();
    }

    /**
     * Holds type buckets for lines and stations, plus poiResults, the list of rows the adapter
     * displays.
     */
    public static class POIListDataWrapper {
        public void clear() {
            metroLines.clear();
            busLines.clear();
            metroStations.clear();
            busStations.clear();
            baiduPOIList.clear();
            poiResults.clear();
        }

        List<PoiSearchResult.PoiLine> metroLines;
        List<PoiSearchResult.PoiLine> busLines;
        List<GalbevioBusStation> metroStations;
        List<GalbevioBusStation> busStations;
        public List<PoiInfo> baiduPOIList;
        List<POIResult> poiResults;

        public POIListDataWrapper() {
            poiResults = new ArrayList<POIResult>();
            metroLines = new ArrayList<PoiSearchResult.PoiLine>();
            busLines = new ArrayList<PoiSearchResult.PoiLine>();
            metroStations = new ArrayList<GalbevioBusStation>();
            busStations = new ArrayList<GalbevioBusStation>();
            baiduPOIList = new ArrayList<PoiInfo>();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_search);

        if (getIntent() != null) {
            if (getIntent().hasExtra(SearchManager.QUERY)) {
                String keyword = getIntent().getStringExtra(SearchManager.QUERY);
                // Passing false only fills the text and fires no submit; the search itself comes
                // from handleIntent.
                searchView.setQuery(keyword, false);
            }
        }

        // init must come first, because handleIntent may start a search whose success handler uses
        // mPoiResultListener.
        init();
        handleIntent(getIntent());


    }

    private void init() {

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The city id is read at submit time, so a later city change affects only later
                // searches.
                onClickSearchPOI(query, GalbevioSettings.getCurrentCityId());
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling, so no search runs on each
                // keystroke.
                return false;
            }
        });

        mPoiResultListener = getPoiResultListener();
        mPoiAdapter = new POIListAdapter(PoiSearchActivity.this,
                mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);

    }

    public View.OnClickListener getPoiResultListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) {
                    return;
                }
                // Rows carry their ViewHolder as the tag. The keyboard is hidden before the
                // checks, so it closes on any tap, even on rows that lead nowhere.
                Object tag = v.getTag();
                hideSoftKeyboard();
                if (tag instanceof POIListAdapter.ViewHolder) {
                    POIListAdapter.ViewHolder vh = (POIListAdapter.ViewHolder) tag;
                    if (vh.poiResult == null) {
                        return;
                    }
                    // Station rows carry a GalbevioBusStation as origin data and stop here, so
                    // only line rows go on.
                    if (!(vh.poiResult.getOriginData() instanceof PoiSearchResult.PoiLine)) {
                        return;
                    }
                    if (!(GONG_JIAO_XIAN_LU.equals(vh.poiResult.getSectionName()) || GUI_JIAO_XIAN_LU.equals(vh.poiResult.getSectionName()))) {
                        return;
                    }
                    PoiSearchResult.PoiLine line = (PoiSearchResult.PoiLine) vh.poiResult.getOriginData();
                    // The line is wrapped in a one-element list, and selection index 0 points at
                    // it.
                    ArrayList<Object> dataList = new SelectableList<Object>();
                    dataList.add(line);
                    // Open the line detail with the selected line, reminders disabled
                    Intent intent = new Intent(PoiSearchActivity.this, LineDetailActivity.class);
                    intent.putExtra(LineDetailActivity.POI_LINES_TAG, dataList);
                    intent.putExtra(LineDetailActivity.SELECTION_TAG, 0);
                    intent.putExtra(LineDetailActivity.LINE_ENABLE_REMIND_TAG, false);
                    startActivity(intent);
                }
            }

        };
    }

    /**
     * 点击搜索POi时
     *
     * @param keyword     搜索的词语
     * @param cityId
     */
    public void onClickSearchPOI(final String keyword, final long cityId) {

        // Cancelling the earlier search leaves only the newest task able to fill the lists.
        if (searchPOITask != null && searchPOITask.isRunning()) {
            searchPOITask.cancel(true);
        }

        searchPOITask = new SafeAsyncTask<Object>() {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // 加载中
                showProgress();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                hideProgress();
            }

            @Override
            public Object call() throws Exception {

                // The keyword is trimmed, so " abc " is sent as "abc".
                return bootstrapService.poiSearch(cityId, keyword.trim());
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                // The lists are filled here, on the UI thread, and only by a search that was not
                // cancelled.
                final PoiSearchResult poiSearchResult = (PoiSearchResult) result;
                if (poiSearchResult != null) {
                    // All six lists are emptied before refilling, so no results from an earlier
                    // search remain when a response arrives.
                    mPoiResultListDataWrapper.metroLines.clear();
                    mPoiResultListDataWrapper.busLines.clear();
                    mPoiResultListDataWrapper.metroStations.clear();
                    mPoiResultListDataWrapper.busStations.clear();
                    mPoiResultListDataWrapper.baiduPOIList.clear();
                    mPoiResultListDataWrapper.poiResults.clear();

                    ArrayList<POIResult> tempStationPoiResults = new ArrayList<POIResult>();
                    // 添加搜索线路的结果
                    List<PoiSearchResult.PoiLine> defaultLines = poiSearchResult
                            .getLines();
                    if (defaultLines != null) {
                        String type;
                        for (PoiSearchResult.PoiLine line : defaultLines) {
                            // Each line's info is marked with the Galbevio source and given the
                            // line's type before it is sorted.
                            line.getInfo().setSourceType(BusLineInfo.SourceType.Galbevio);
                            type = line.getType();
                            line.getInfo().setType(type);
                            // The metro test comes first; a type that is neither metro nor bus is
                            // logged and dropped.
                            if (CarManager.getInstance().isMetro(type)) {
                                mPoiResultListDataWrapper.metroLines.add(line);
                            }
                            else if (CarManager.getInstance().isBus(type)) {
                                mPoiResultListDataWrapper.busLines.add(line);
                            }
                            else {
                                Timber.e("Invalid bus_type " + type);
                            }
                        }
                        // Only bus lines become rows, in server order, with a departure-to-arrival
                        // description such as "A-B".
                        for (PoiSearchResult.PoiLine data : mPoiResultListDataWrapper.busLines) {
                            String desc = data.getInfo().getDeparture_station() + "-"
                                    + data.getInfo().getArrival_station();
                            tempStationPoiResults.add(new POIResult(
                                    R.drawable.icon_bus, data.getName(), desc,
                                    GONG_JIAO_XIAN_LU, data));
                        }
                    }

                    // 添加搜索的站点结果
                    List<GalbevioBusStation> stations = poiSearchResult
                            .getStations();
                    if (stations != null) {
                        String type;
                        for (GalbevioBusStation s : stations) {
                            type = s.getStation_type();
                            if (CarManager.getInstance().isMetro(type)) {
                                mPoiResultListDataWrapper.metroStations.add(s);
                            }
                            else if (CarManager.getInstance().isBus(type)) {
                                mPoiResultListDataWrapper.busStations.add(s);
                            }
                            else {
                                Timber.e("Invalid station_type " + type);
                            }
                        }

                        // Bus station rows are appended after the bus line rows in the same
                        // temporary list, so the display shows lines first and then stations.
                        for (GalbevioBusStation s : mPoiResultListDataWrapper.busStations) {
                            tempStationPoiResults.add(new POIResult(
                                    R.drawable.icon_bus, s.getName(), s
                                    .getDisplayString(), GONG_JIAO_ZHAN_DIAN, s));
                        }
                    }
                    // poiResults was cleared above, so inserting at index 0 leaves it equal to the
                    // temporary list.
                    mPoiResultListDataWrapper.poiResults.addAll(0, tempStationPoiResults);


                }
                // A new adapter is attached even when the response was null, and an empty
                // poiResults list shows the no-data layout.
                mPoiAdapter = new POIListAdapter(PoiSearchActivity.this,
                        mPoiResultListDataWrapper.poiResults, mPoiResultListener);
                mPoiSearchResultList.setAdapter(mPoiAdapter);
                if (mPoiResultListDataWrapper.poiResults.isEmpty()) {
                    onNoListData();
                }
                else {
                    onHasListData();
                }
            }
        };

        searchPOITask.execute();
    }

    private void onHasListData() {
        // setGone with true hides the no-data layout once there are rows.
        ViewUtils.setGone(nodataLayout, true);
    }

    private void onNoListData() {
        ViewUtils.setGone(nodataLayout, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.e("onNewIntent");
        // A search intent delivered to the running activity goes through the same path as one
        // received at creation.
        handleIntent(intent);
    }

    @OnClick(R.id.iv_back)
    public void onBackClick(View v) {
        finish();
    }

    private void handleIntent(Intent intent) {
        Timber.e("handleIntent");
        // Only ACTION_SEARCH intents start a search, using their SearchManager.QUERY extra and the
        // current city; other intents are ignored.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            onClickSearchPOI(query, GalbevioSettings.getCurrentCityId());
        }
    }
}
