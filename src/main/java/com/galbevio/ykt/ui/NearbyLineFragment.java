/*
 * Shows bus lines near the user's last known location in a list. The list refreshes on a location
 * event, on a resume with no lines, or on a tap on the network error layout. Each refresh first
 * reverse-geocodes the last location; the geocoder's callback switches the current city by name
 * through ExtDatabase, then fetches stations in range on a background task that CarManager groups
 * into lines. The result is copied into mLineListDataWrapper, the data behind
 * HomePageLineListAdapter, and the adapter is notified. fetchLineRealTimeData separately loads
 * live buses for one line and sets that line's loading status around the request.
 */
package com.galbevio.ykt.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.Constants;
import com.galbevio.ykt.core.ExtDatabase;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineResponse;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.FirstRecvLocEvent;
import com.galbevio.ykt.entity.LoadingStatus;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.entity.GalbevioBusStationResponse;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.events.RecvLocEvent;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.model.LocationManager;
import com.galbevio.ykt.model.GalbevioCityManager;
import com.galbevio.ykt.util.SafeAsyncTask;
import com.galbevio.ykt.util.SelectableList;
import com.galbevio.ykt.util.Toaster;
import com.galbevio.ykt.util.ViewUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Every refresh goes through reverseGeoCode, so it needs both a geocoder, which exists only
 * between onCreateView and onDestroyView, and a last location from LocationManager.
 */
@Deprecated
public class NearbyLineFragment extends BootstrapFragment {

    @Bind(R.id.iv_back)
    ImageView backImage;
    @Bind(R.id.tv_title)
    TextView titleText;
    @Bind(R.id.lv_nearby_lines)
    ListView mLineListView;
    @Bind(R.id.rl_network_err)
    ViewGroup networkErrLayout;

    /**
     * Created with the fragment, not with the view, so lines loaded earlier survive a recreated
     * view and are handed to each new adapter.
     */
    HomePageLineListAdapter.LineListDataWrapper mLineListDataWrapper = new HomePageLineListAdapter.LineListDataWrapper();

    /**
     * Kept across views; onCreateView builds a new one only after onDetach has set this to null,
     * and otherwise sets the kept adapter on the new ListView.
     */
    HomePageLineListAdapter mAdapter;

    private GeoCoder mGeoCoder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nearby_line, container, false);
        ButterKnife.bind(this, rootView);
        ViewUtils.setGone(backImage, true);
        titleText.setText(R.string.line);
        // The list shows the wrapper's lines; onDetach releases the adapter.
        if (mAdapter == null) {
            mAdapter = new HomePageLineListAdapter(getActivity(), mLineListDataWrapper, null, null);
        }
        mLineListView.setAdapter(mAdapter);
        // Created after the list has its adapter, because the geocoder's callback leads to
        // updateUIWithValidation, which notifies mAdapter.
        mGeoCoder = setupGeoCoder();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume size is " + mLineListDataWrapper.mLines.size());
        // An empty map means nothing was loaded yet or the last fetch failed. Lines kept from an
        // earlier fetch are shown without a new request.
        if (mLineListDataWrapper.mLines.isEmpty()) {
            Timber.d("There is no data in " + NearbyLineFragment.class.getSimpleName() + ", should fetch some");

            reverseGeoCode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both location events and the reconnect tap start the same reverse geocode; the first-fix
     * event only adds a log line.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onFirstRecvLocEvent(FirstRecvLocEvent firstRecvLocEvent) {
        Timber.i("onFirstRecvLocEvent");
        reverseGeoCode();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRecvLocEvent(RecvLocEvent recvLocEvent) {
        reverseGeoCode();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.rl_network_err)
    public void onReconnectClick(View view) {
        // The error layout stays on screen until a fetch returns at least one line, when
        // updateUIWithValidation hides it.
        reverseGeoCode();
    }

    /**
     * Asks for stations within DEFAULT_SEARCH_REGION_IN_METRE of the last location in the current
     * city, then groups them into lines through CarManager. It returns at once if the fragment is
     * not added to an activity. With no location yet, it only shows a toast.
     */
    private void getLineStationsNearby() {
        Timber.e("getLineStationsNearby");
        // The geocode result can arrive after the fragment has left its activity; getString and
        // getActivity would then fail, so this is checked first.
        if (!this.isAdded()) {
            Timber.e(this + " is detached. do not forward");
            return;
        }

        // The location is read once and captured by the task, so a later location update does not
        // change the query already sent.
        final LatLng lastLocation = LocationManager.getInstance().getLastLocation();
        if (lastLocation == null) {
            Toaster.showShort(getActivity(), getString(R.string.wait_for_locating));
        } else {
            //poll stations nearby lines and the lines.
            SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>> asyncTask = new SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>>() {

                // Written by call on the worker thread and read by onSuccess on the UI thread.
                // When the response has no result it stays null, call returns null too, and
                // onSuccess skips the copy.
                List<GalbevioBusStation> stations;

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgress(getString(R.string.fetch_lines_ing));
                }

                @Override
                public Map<String, SelectableList<ConnectingLine>> call() throws Exception {

                    // The cache is cleared before the request, so it is empty even when the
                    // request then fails.
                    CarManager.getInstance().clearCache();

                    long cityId = GalbevioSettings.getCurrentCityId();
                    final int searchingRegionInMeter = Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE;
                    final String identification = GalbevioUtils.getIdentification();

                    GalbevioBusStationResponse busStationResponse =
                            bootstrapService.getBusStations(cityId, lastLocation.latitude, lastLocation.longitude, searchingRegionInMeter, identification);

                    // Stays null when the response or its result is null; onSuccess then keeps the
                    // old lines and stations but still refreshes the UI.
                    Map<String, SelectableList<ConnectingLine>> map = null;
                    if (busStationResponse != null && busStationResponse.getResult() != null) {
                        stations = (busStationResponse.getResult());

                        map = CarManager.getInstance().processLine(stations);
                    }

                    return map;
                }

                @Override
                public void onSuccess(Map<String, SelectableList<ConnectingLine>> connectingBuses) {
                    if (connectingBuses != null) {
                        //save response
                        mLineListDataWrapper.stationsFromResponse.clear();
                        mLineListDataWrapper.stationsFromResponse.addAll(stations);

                        // Clears and refills the shared map in place, on the UI thread, rather
                        // than assigning a new one, so holders of the wrapper's map see the new lines.
                        mLineListDataWrapper.mLines.clear();
                        mLineListDataWrapper.mLines.putAll(connectingBuses);
                    }
                    // Runs for a null map too, so the adapter redraws and the error layout is
                    // hidden whenever lines remain.
                    updateUIWithValidation();
                }
                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);

                    // After a failure the lines, and the list with them, are emptied, so the next
                    // onResume fetches again.
                    // Only a RetrofitError shows the network error layout; other exceptions leave
                    // it as it was.
                    mLineListDataWrapper.mLines.clear();//clear
                    // mAdapter is null after onDetach, and this task can finish after that.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (e instanceof RetrofitError) {
                        ViewUtils.setGone(networkErrLayout, false);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    hideProgress();
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Does nothing without a geocoder or a last location. The result arrives later through the
     * listener from setupGeoCoder, not as a return value.
     */
    private void reverseGeoCode() {
        if (mGeoCoder != null && LocationManager.getInstance().getLastLocation() != null)
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(LocationManager.getInstance().getLastLocation()));
    }

    /**
     * Hides the network error layout only when the map holds lines; with an empty map the layout
     * keeps its current visibility. The adapter is then told the wrapper's data changed.
     */
    private synchronized void updateUIWithValidation() {
        if (mLineListDataWrapper != null && mLineListDataWrapper.mLines != null) {
            if (!mLineListDataWrapper.mLines.isEmpty()) {
                ViewUtils.setGone(networkErrLayout, true);
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mLineListView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @UiThread
    public void fetchLineRealTimeData(final ConnectingLine line) {
        // Only lines that CarManager reports as having real-time info get a request; null and the
        // rest are ignored.
        if (line != null && CarManager.getInstance().hasRealTimeInfo(line)) {
            SafeAsyncTask<Object> fetchRealTimeAsyncTask = new SafeAsyncTask<Object>() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // Marks the line LOADING and redraws just that line's row before the request;
                    // onFinally sets LOADED afterwards.
                    CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADING);
                    mAdapter.notifyDataSetChanged(line);
                }

                @Override
                public Object call() throws Exception {
                    Timber.i("[ninja track]:fetchLineRealTimeData " + line.toString() + line.getDirection());

                    // When isTaizhou holds and the line has no stop data yet, the data is fetched
                    // and converted for the line's direction. A result whose error text is not
                    // empty leaves it unset.
                    if (GalbevioSettings.isTaizhou() && line.getBusLineInfo() == null) {
                        final long cityId = GalbevioSettings.getCurrentCityId();
                        final String identification = GalbevioUtils.getIdentification();
                        BusLineResponse resp = bootstrapService.getBusLine(cityId, line.getId(), identification);
                        if (resp.getResult() != null && TextUtils.isEmpty(resp.getResult().getError())) {
                            line.setBusLineInfo(resp.getResult().toBusLineInfo(line.getDirection()));
                        }
                    }

                    // Fills the line's real-time buses in place; the task reads them back from the
                    // line and returns nothing.
                    CarManager.requestCarRealTimeInfo(line,bootstrapService);

                    if (line.getRealTimeBuses() != null) {
                        CarManager.getInstance().cacheRealTimeBuses(line);

                        // Finds the first bus that lacks time, stop distance or distance, has a
                        // location, and belongs to a line with stop data. For that bus, the
                        // missing values are computed once for the whole bus list and the loop
                        // stops. Buses without a location do not trigger it.
                        for (RealTimeBus car : line.getRealTimeBuses()) {
                            if (!car.hasTime() || !car.hasStopDistance()
                                    || !car.hasDistance()) {
                                if (car.hasLocation() && line.getBusLineInfo() != null) {
                                    CarManager.calculateCarRealTimeInfo(
                                            line.getRealTimeBuses(),
                                            line.getBusLineInfo(),
                                            line,
                                            GalbevioCityManager.getCurrentCity());
                                    break;
                                }
                            }
                        }
                        // Sorts in RealTimeBus's natural order, after the computed values are
                        // filled in.
                        Collections.sort(line.getRealTimeBuses());
                    }
                    return null;
                }

                @Override
                public void onSuccess(Object nothing) {
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    CarManager.getInstance().setRealTimeLoadStatus(line, LoadingStatus.LOADED);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged(line);
                    }
                }
            };
            fetchRealTimeAsyncTask.execute();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }
    @Override
    public void onDetach() {
        // Dropping the adapter makes the next onCreateView build a new one; tasks that end after
        // this see null and skip notifying.
        super.onDetach();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        mAdapter = null;
    }

    /**
     * The geocoder made in onCreateView is released with the view; the next view makes a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
    }


    /**
     * Creates a new GeoCoder that switches the current city and fetches the nearby lines
     * whenever a reverse geocode result arrives.
     * @return GeoCoder
     */
    public GeoCoder setupGeoCoder() {
        //init mGeoCoder
        final GeoCoder geoCoder = GeoCoder.newInstance();
        // Forward geocode results are not used; only reverse results drive the fetch.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(final GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
                Timber.i("[ninja track]:onGetReverseGeoCodeResult");
                // A result without address detail stops the chain with no city change and no
                // fetch. When it carries an error code, the code is only logged.
                if(result != null && result.getAddressDetail() != null) {
                    final ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
                    Timber.i("change city from " + String.valueOf("lastCityName") + " to " + addressComponent.city);
                    try{
                        // The inner finally closes the database even when getCity throws. The
                        // outer catch then logs the error, and the fetch below still runs with the
                        // previous city.
                        ExtDatabase extDatabase = new ExtDatabase(getContext());
                        final GalbevioCity city;
                        try {
                            city = extDatabase.getCity(addressComponent.city);
                        } finally {
                            extDatabase.close();
                        }
                        // A city name not found in the database leaves the current city unchanged,
                        // and stations are searched in that city.
                        if (city != null) {
                            GalbevioSettings.changeCurrentCity(city);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    getLineStationsNearby();
                }else if(result != null && result.error != null) {
                    Timber.e("baidu reverse geo code error: error name is " + result.error.name());
                }
            }
        });

        return geoCoder;
    }
}
