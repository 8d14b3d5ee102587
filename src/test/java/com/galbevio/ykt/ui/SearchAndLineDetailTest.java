/*
 * Robolectric tests of bus search and the line detail screen: search results, the two directions
 * of a line with their stations, map overlays and real-time buses, station reminders, and the
 * Baidu bus line search used when the line server cannot supply a line. A detail screen is opened
 * either through search, by openSearched101, or with lines built from the local server's station
 * response, by openCityHall101. submit, stations and headers turn rows into strings, with '*'
 * marking a row with a real-time bus icon and '!' a reminder that is on, so assertions compare
 * whole lists as text. Simulated time is advanced with idle, and the device is moved through the
 * ykt.location property.
 */
package com.galbevio.ykt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.GalbevioBusStationResponse;
import com.galbevio.ykt.maputil.NinjaOverlayManager;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.util.SelectableList;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import server.YktServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchAndLineDetailTest extends AppTestBase {

    @Test
    public void searchListsBusLinesThenBusStationsOrNoData() throws Exception {
        PoiSearchActivity search = launch(PoiSearchActivity.class);
        // Each group of results starts with a bracketed header row, lines before stations.
        assertEquals("[公交线路] 1路 2路 3路 101路 [公交站点] 东海大道中山路口 解放路口 白云山路口 青年路口 章安路口",
                submit(search, "路"));
        assertEquals(View.GONE, search.findViewById(R.id.rl_no_data).getVisibility());

        // No match gives an empty string and shows the no-data view.
        assertEquals("", submit(search, "机场"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_no_data).getVisibility());

        assertEquals("[公交站点] 市政府", submit(search, "市政府"));
        assertEquals(View.GONE, search.findViewById(R.id.rl_no_data).getVisibility());
    }

    @Test
    public void searchedLineShowsBothDirectionsStationsAndRealTimeBuses() throws Exception {
        final LineDetailActivity detail = openSearched101();

        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals("[101路 市政府, 101路 椒江二桥]", headers(detail));
        assertEquals("[市政府, 东海大道中山路口, 解放路口, 椒江客运总站, 椒江二桥]", stations(detail).toString());
        // five station markers and the route
        assertEquals(6, detail.mLineDetailLineOverlayManager.mOverlayList.size());
        assertTrue(screenText(detail).contains("首班 | 00:00 | 末班 | 23:59"));

        // the timer fetches the buses again
        detail.mLineDetailRealTimeBusOverlayManager.clearOverlays();
        // Clearing the overlays first means any marker seen afterwards was drawn by a later fetch.
        waitUntil(() -> detail.mLineDetailRealTimeBusOverlayManager.mOverlayList.size() > 0);

        // Page 1 is the reverse direction; waiting for its first row lets the list switch before
        // the buses and order are checked.
        detail.viewPager.setCurrentItem(1);
        waitUntil(() -> stations(detail).get(0).equals("椒江二桥"));
        waitUntil(() -> detail.mLineDetailRealTimeBusOverlayManager.mOverlayList.size() > 0);
        assertEquals("[椒江二桥, 椒江客运总站, 解放路口, 东海大道中山路口, 市政府]", stations(detail).toString());
    }

    /** A line opened from search has no station of its own: its bus popup counts the stops to the terminal. */
    @Test
    public void tappingABusOfASearchedLineShowsItsPopup() throws Exception {
        LineDetailActivity detail = openSearched101();
        // Centring the map on the first bus puts its marker under the middle of the view, where
        // the down and up pair taps it.
        LatLng bus = ((Marker) detail.mLineDetailRealTimeBusOverlayManager.mOverlayList.get(0)).getPosition();
        detail.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(bus).build()));
        int x = detail.mMapView.getWidth() / 2, y = detail.mMapView.getHeight() / 2;
        detail.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        detail.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The popup's text view is private, so it is read by reflection.
        Field popup = NinjaOverlayManager.class.getDeclaredField("mPopupText");
        popup.setAccessible(true);
        String text = ((TextView) popup.get(detail.mLineDetailRealTimeBusOverlayManager)).getText().toString();
        assertTrue(text, text.startsWith("车牌[") && text.contains("距离[椒江二桥]["));
    }

    @Test
    public void aReminderTurnedOffDoesNotFire() throws Exception {
        LineDetailActivity detail = openCityHall101();
        // Tapping the toggle twice turns the reminder on and then off, and the row loses its '!'.
        rowView(detail.mListView, "解放路口").findViewById(R.id.reminder_toggle).performClick();
        assertTrue(stations(detail).contains("解放路口!"));
        rowView(detail.mListView, "解放路口").findViewById(R.id.reminder_toggle).performClick();
        assertTrue(stations(detail).contains("解放路口"));
        // A point by 解放路口: the same value makes the reminder fire in
        // reminderFiresOnceNearItsStation.
        System.setProperty("ykt.location", "28.6623,121.4294");
        // Eleven seconds give the location checks time to run while the device stands by the
        // station.
        idle(11);
        assertEquals(0, reminderDialogs());
    }

    /** The screen that turned the reminder on is left before the station: the notification alone tells of it. */
    @Test
    public void aReminderOfALeftScreenOnlyNotifies() throws Exception {
        LineDetailActivity detail = openCityHall101();
        rowView(detail.mListView, "解放路口").findViewById(R.id.reminder_toggle).performClick();
        detail.findViewById(R.id.back_image).performClick();
        assertTrue(detail.isFinishing());
        System.setProperty("ykt.location", "28.6623,121.4294");
        // One notification shows the reminder still fired after its screen had finished.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size() == 1);
        assertEquals(0, reminderDialogs());
    }

    @Test
    public void reminderFiresOnceNearItsStation() throws Exception {
        final LineDetailActivity detail = openCityHall101();
        assertEquals("[101路 市政府, 101路 椒江二桥]", headers(detail));

        // the page of the line's other direction, at 东海大道中山路口: the map goes to it, buses before it show in the list
        detail.viewPager.setCurrentItem(1);
        waitUntil(() -> stations(detail).toString().contains("*"));
        // The pager's second page moves the map to the point 28.66, 121.425.
        waitUntil(() -> detail.getCenterPointOfMap().latitude == 28.66 && detail.getCenterPointOfMap().longitude == 121.425);
        List<String> rows = stations(detail);
        assertEquals("东海大道中山路口", rows.get(3));
        // Rows 3 and 4 carry no '*', while the wait above found one earlier in the list.
        assertFalse(rows.get(3).endsWith("*") || rows.get(4).endsWith("*"));

        detail.viewPager.setCurrentItem(0);
        waitUntil(() -> stations(detail).get(0).equals("市政府"));
        // The station this direction was opened at has no reminder toggle.
        assertEquals(View.GONE, rowView(detail.mListView, "市政府").findViewById(R.id.reminder_toggle).getVisibility());
        rowView(detail.mListView, "解放路口").findViewById(R.id.reminder_toggle).performClick();
        assertTrue(stations(detail).contains("解放路口!"));

        // Eleven seconds at the starting location give no dialog, so being near the station, not
        // time, is what triggers it.
        idle(11);
        assertEquals(0, reminderDialogs());
        System.setProperty("ykt.location", "28.6623,121.4294");
        waitUntil(() -> reminderDialogs() == 1);
        // Both the dialog and the first notification name the station.
        assertEquals("解放路口", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
        assertEquals("解放路口", shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                NotificationManager.class)).getAllNotifications().get(0)).getContentText().toString());
        // After firing, the row has lost its '!': the reminder switched itself off.
        assertTrue(stations(detail).contains("解放路口"));

        // Another 11 s by the station adds no dialog, so it fires only once.
        idle(11);
        assertEquals(1, reminderDialogs());
    }

    @Test
    public void lineUnknownToTheServerFallsBackToBaiduWhichMatchesSameEndsFirstThenTheRightWay() throws Exception {
        ConnectingLine line = new Gson().fromJson("{id: 9, name: '9路', type: '公交', direction: 0, station_index: 2,"
                + " departure: 'A', terminal: 'D', next_stop: 'C', station: {name: 'B'}}", ConnectingLine.class);
        SelectableList<ConnectingLine> lines = new SelectableList<>();
        lines.add(line);
        final LineDetailActivity detail = launch(LineDetailActivity.class,
                new Intent().putExtra(LineDetailActivity.LINES_TAG, lines));
        // the server has no line 9, and the Baidu place search finds nothing
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.can_not_found_the_line_detail), shadowOf(notFound).getMessage().toString());

        // the bus line search, when it finds lines, answers with them in turn
        detail.onGetBusLineResult(baiduLine("D", "C", "B", "A"));
        // D C B A has the line's ends reversed: a different dialog becomes latest and no stations
        // are listed.
        assertNotSame(notFound, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, stations(detail).size());

        // This result runs from A to D and is listed whole, X and Y included.
        detail.onGetBusLineResult(baiduLine("X", "A", "C", "B", "D", "Y"));
        assertEquals("[X, A, C, B, D, Y]", stations(detail).toString());

        // A later matching result replaces the list.
        detail.onGetBusLineResult(baiduLine("A", "B", "D"));
        assertEquals("[A, B, D]", stations(detail).toString());

        // The first dialog's positive button still closes the screen.
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> detail.isFinishing());
    }

    @Test
    public void aLineRequestThatFailsFallsBackToBaidu() throws Exception {
        // With the server stopped the line request fails, leading to the same not-found dialog.
        YktServer.stop();
        SelectableList<ConnectingLine> lines = new SelectableList<>();
        lines.add(new Gson().fromJson("{id: 1, name: '101路', type: '公交', direction: 0, station: {name: '市政府'}}", ConnectingLine.class));
        launch(LineDetailActivity.class, new Intent().putExtra(LineDetailActivity.LINES_TAG, lines));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.can_not_found_the_line_detail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static LineDetailActivity openSearched101() throws Exception {
        PoiSearchActivity search = launch(PoiSearchActivity.class);
        // The query 1 lists two lines, 1路 and 101路.
        assertEquals("[公交线路] 1路 101路", submit(search, "1"));
        rowView(search.mPoiSearchResultList, "101路").findViewById(R.id.content_frame).performClick();
        final LineDetailActivity detail = next(search, LineDetailActivity.class);
        // The screen is ready once real-time bus markers are on the map.
        waitUntil(() -> detail.mLineDetailRealTimeBusOverlayManager.mOverlayList.size() > 0);
        return detail;
    }

    /** What the home page hands over for 101路 near the city hall: its two directions at their nearest stations. */
    private static LineDetailActivity openCityHall101() throws Exception {
        System.setProperty("ykt.location", TAIZHOU);
        // The \A delimiter makes next() return the whole response as one token.
        String json = new Scanner(new URL("http://127.0.0.1:18080/znc/stations?city_id=331000&lat=28.6562&lng=121.4208"
                + "&region=1000").openStream(), "UTF-8").useDelimiter("\\A").next();
        // processLine groups the stations by line name; the 101路 entry holds both of its
        // directions.
        SelectableList<ConnectingLine> lines = CarManager.getInstance().processLine(
                new Gson().fromJson(json, GalbevioBusStationResponse.class).getStations()).get("101路");
        final LineDetailActivity detail = launch(LineDetailActivity.class, new Intent()
                .putExtra(LineDetailActivity.LINES_TAG, lines).putExtra(LineDetailActivity.SELECTION_TAG, 0));
        // Five station rows mean the first direction's line has loaded.
        waitUntil(() -> stations(detail).size() == 5);
        return detail;
    }

    /** A Baidu bus line search result with these stations, as the SDK hands it over. */
    private static BusLineResult baiduLine(final String... names) {
        // Each station sits 0.001 degrees north of the one before along longitude 121.42, so the
        // third is at 28.652; the same points serve as the route's waypoints.
        final List<BusLineResult.BusStation> stations = new ArrayList<>();
        final List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            final LatLng location = new LatLng(28.65 + i * 0.001, 121.42);
            points.add(location);
            // Anonymous subclasses override only the getters the screen reads.
            stations.add(new BusLineResult.BusStation() {
                @Override
                public String getTitle() {
                    return name;
                }

                @Override
                public LatLng getLocation() {
                    return location;
                }
            });
        }
        return new BusLineResult() {
            @Override
            public List<BusStation> getStations() {
                return stations;
            }

            @Override
            public List<BusStep> getSteps() {
                return Arrays.<BusStep>asList(new BusStep() {
                    @Override
                    public List<LatLng> getWayPoints() {
                        return points;
                    }
                });
            }
        };
    }

    private static String submit(PoiSearchActivity search, String query) throws Exception {
        final ListView list = search.mPoiSearchResultList;
        final ListAdapter before = list.getAdapter();
        ((SearchView) search.findViewById(R.id.sv_search_poi)).setQuery(query, true);
        // The screen installs a new adapter for each search, so a changed adapter instance marks
        // the answer.
        waitUntil(() -> list.getAdapter() != before);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Header rows are plain TextViews and are bracketed; result rows give their
            // result_name text.
            rows.append(' ').append(row instanceof TextView ? "[" + ((TextView) row).getText() + "]"
                    : ((TextView) row.findViewById(R.id.result_name)).getText());
        }
        // Trimming drops the leading space; no rows leave an empty string.
        return rows.toString().trim();
    }

    /** The station rows of the detail list; a row with a bus before it ends in *, one under reminder in !. */
    private static List<String> stations(LineDetailActivity detail) {
        ListView list = detail.mListView;
        List<String> names = new ArrayList<>();
        // Starting after the header views keeps the names to station rows only.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View toggle = row.findViewById(R.id.reminder_toggle);
            names.add(((TextView) row.findViewById(R.id.station_name_tv)).getText()
                    + (row.findViewById(R.id.real_time_icon).getVisibility() == View.VISIBLE ? "*" : "")
                    + (toggle.getVisibility() == View.VISIBLE && isOn(toggle) ? "!" : ""));
        }
        return names;
    }

    private static boolean isOn(View toggle) {
        // On means the drawable was created from the open alarm icon resource.
        return shadowOf(((ImageView) toggle).getDrawable()).getCreatedFromResId() == R.drawable.icon_alarm_switch_open;
    }

    /** The line names and terminals that the header pages show. */
    private static String headers(LineDetailActivity detail) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < detail.viewPager.getChildCount(); i++) {
            View page = detail.viewPager.getChildAt(i);
            pages.add(((TextView) page.findViewById(R.id.bus_name_text)).getText() + " "
                    + ((TextView) page.findViewById(R.id.terminal_text)).getText());
        }
        // Sorted, so the result does not depend on the order of the pager's children.
        Collections.sort(pages);
        return pages.toString();
    }

    private static View rowView(ListView list, String name) {
        // Only rows currently attached as children are searched; a row scrolled out of view raises
        // the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int reminderDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts reminder dialogs among those Robolectric recorded as shown.
            count += dialog instanceof BusArrivingReminderDialog ? 1 : 0;
        }
        return count;
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
