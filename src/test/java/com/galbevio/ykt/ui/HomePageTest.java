/*
 * Robolectric tests of the home page: the nearby-lines list with live arrival text, the map and
 * its logged moves, relocation into another city, and the menu and grid entries. The location the
 * app sees is steered through the ykt.location system property. forgetLocation clears the
 * LocationManager singleton and HomePageActivity.lastLocation before each test so no location
 * carries over. openHome sets the property and waits for the 101路 line, showLines scrolls the list
 * to it, drag replays a slow touch gesture, and recorded looks up a logged map move in the
 * database. Assertions read activity fields such as mLineListDataWrapper and mLineListView
 * directly.
 */
package com.galbevio.ykt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.database.GreenDaoManager;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.LoadingStatus;
import com.galbevio.ykt.model.BusRealTimeProvider;
import com.galbevio.ykt.model.CarManager;
import com.galbevio.ykt.model.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends AppTestBase {

    /**
     * Matches a 101路 row towards 椒江二桥 at 椒江客运总站 whose arrival is either a stop count such as 3站 or
     * 即将到站, with the fields separated by ' | '.
     */
    private static final Pattern ARRIVAL = Pattern.compile("101路 \\| 椒江二桥 \\| 椒江客运总站 \\| (\\d+站|即将到站) \\|");
    /**
     * A Hangzhou point in the 'lat,lng' form the ykt.location property takes; the relocation test
     * expects city 330100 and this point's coordinates in the log.
     */
    private static final String HANGZHOU = "30.2600,120.1750";

    /** Each test starts as a fresh process would: no location known yet. */
    @Before
    public void forgetLocation() throws Exception {
        // Nulling the static field by reflection drops the LocationManager instance an earlier
        // test left behind.
        Field instance = LocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomePageActivity.lastLocation = null;
    }

    @Test
    public void showsTheNearbyLinesWithTheirArrivalTimes() throws Exception {
        // at 椒江客运总站, where a 101路 bus towards 椒江二桥 is always on its way
        final HomePageActivity home = openHome("28.668,121.435");
        showLines(home);
        waitUntil(() -> ARRIVAL.matcher(screenText(home)).find());
        // The hint of the location bar holds the address found for the point.
        assertEquals("椒江区中山西路120号", home.myLocationText.getHint().toString());
        assertEquals(331000, GalbevioSettings.getCurrentCityId());
    }

    /** With the real font measure, a page filled with Chinese text is no taller than the pager sized from it empty. */
    @Test
    public void aLineRowShowsAllItsTextLines() throws Exception {
        HomePageActivity home = openHome(TAIZHOU);
        showLines(home);
        ViewPager pager = null;
        // Walks the list rows until one holding a vp_pages pager is found, skipping rows such as
        // the menu that have none.
        for (int i = 0; pager == null; i++) {
            pager = (ViewPager) home.mLineListView.getChildAt(i).findViewById(R.id.vp_pages);
        }
        View page = pager.getChildAt(0);
        // Measured at the pager's exact width but with no height limit, the page reports the
        // height its text really needs.
        page.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(page.getMeasuredHeight() + " > " + pager.getHeight(), page.getMeasuredHeight() <= pager.getHeight());
    }

    @Test
    public void theTimerFetchesTheBusesAgain() throws Exception {
        HomePageActivity home = openHome(TAIZHOU);
        showLines(home);
        // The first entry of 101路 is one of its directions; the wait below needs its buses loaded
        // once before timing the refresh.
        final ConnectingLine line = home.mLineListDataWrapper.mLines.get("101路").get(0);
        waitUntil(() -> CarManager.getInstance().getRealTimeLoadStatus(line) == LoadingStatus.LOADED
                && CarManager.getInstance().getCachedRealTimeBuses(line) != null);
        final ConnectingLine before = CarManager.getInstance().getCachedRealTimeBuses(line);
        // Advancing the main looper by 30 s lets the refresh timer fire; the wait then asks for a
        // different object, not different contents, so a refetch returning the same buses still
        // counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> CarManager.getInstance().getCachedRealTimeBuses(line) != before);
    }

    @Test
    public void aFailedFixShowsItsToastAndTheDefaultCentreLoadsWhenTheListStaysEmpty() throws Exception {
        // Launched directly rather than through openHome, this page gets the failure toast and
        // centres on the default point at latitude 28.6561.
        final HomePageActivity home = launch(HomePageActivity.class);
        assertEquals(text(R.string.baidu_get_location_failed), toast());
        assertEquals(28.6561, home.getCenterPointOfMap().latitude, 1e-9);
        // After 1.1 s no default load has happened; 0.2 s more, 1.3 s in all, and lastLocation
        // holds the default centre, so the fallback fires between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(HomePageActivity.lastLocation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(28.6561, HomePageActivity.lastLocation.latitude, 1e-9);
        waitUntil(() -> home.mLineListDataWrapper.mLines.containsKey("101路"));
    }

    @Test
    public void relocatingInAnotherCityMakesItTheCurrentCity() throws Exception {
        // Set to XXG first so that the switch to ICT below shows the found city's header was
        // applied.
        BusRealTimeProvider.getInstance().setInterface("公交", BusRealTimeProvider.RealTimeInterfaceType.XXG);
        final HomePageActivity home = openHome(TAIZHOU);
        // the header of the city found takes its real-time interfaces
        waitUntil(() -> BusRealTimeProvider.getInstance().getInterfaceByCarType("公交")
                == BusRealTimeProvider.RealTimeInterfaceType.ICT);

        // Changing the property moves the device; the wait proves LocationManager saw it, while
        // the map centre stays at the old 28.6562 until relocate is tapped.
        System.setProperty("ykt.location", HANGZHOU);
        waitUntil(() -> LocationManager.getInstance().getLastLocation().latitude > 30);
        assertEquals(28.6562, home.getCenterPointOfMap().latitude, 1e-9);
        home.findViewById(R.id.relocate_card).performClick();
        waitUntil(() -> GalbevioSettings.getCurrentCityId() == 330100 && "上城区解放路100号".equals(home.myLocationText.getHint()));
        // With the city changed, the lines list is left empty.
        assertTrue(home.mLineListDataWrapper.mLines.isEmpty());
        // The relocation is logged as BAC_USR at the HANGZHOU point, read as 30.26, 120.175.
        waitUntil(() -> recorded("BAC_USR", new LatLng(30.26, 120.175)));
    }

    @Test
    public void draggingTheMapRecordsTheMoveAndLoadsTheLinesThere() throws Exception {
        final HomePageActivity home = openHome(TAIZHOU);
        // Before the drag the nearest station is 市政府.
        assertEquals("市政府", home.mLineListDataWrapper.stationsFromResponse.get(0).getName());
        // the strip of map between the address bar and the list, dragged leftwards
        drag(home.getWindow().getDecorView(), 260, 62, 60, 62);
        final LatLng centre = home.getCenterPointOfMap();
        // A leftward drag of 200 px moves the centre east by more than 0.005 degrees of longitude.
        assertTrue(centre.longitude > 121.4208 + 0.005);
        // The move must be logged as MV_MAP at the new centre and the station list reloaded with a
        // different first station.
        waitUntil(() -> recorded("MV_MAP", centre) && !home.mLineListDataWrapper.stationsFromResponse.isEmpty()
                && !"市政府".equals(home.mLineListDataWrapper.stationsFromResponse.get(0).getName()));
    }

    @Test
    public void theMenuAndGridOpenTheirScreensOrAskForALogin() throws Exception {
        // The property is set without waiting for lines, as only the entries are tested here.
        System.setProperty("ykt.location", TAIZHOU);
        HomePageActivity home = launch(HomePageActivity.class);
        assertStarts(home.findViewById(R.id.ll_wallet), WalletActivity.class);
        assertStarts(home.findViewById(R.id.ll_real_card), CardLoadGuideActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.gv_menu);
        // The first three grid entries need a login: each shows the login dialog, which
        // assertLoginDialog closes before the next click.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).performClick();
            assertLoginDialog();
        }
        // The fourth entry only toasts that it is coming soon.
        grid.getChildAt(3).performClick();
        assertEquals("即将开放...", toast());

        login("13800000001", "123456");
        // A fresh page is launched after login and its grid is looked up again.
        home = launch(HomePageActivity.class);
        grid = (GridView) home.findViewById(R.id.gv_menu);
        assertStarts(grid.getChildAt(0), BalanceHistoryActivity.class);
        assertStarts(grid.getChildAt(1), LoadBalanceActivity.class);
        // a password login is not SMS-verified: the server says so and the SMS-first screen opens
        assertStarts(grid.getChildAt(2), ChangePasswordActivity.class);
        assertEquals("请先通过短信验证", toast());
    }

    private static HomePageActivity openHome(String location) throws Exception {
        System.setProperty("ykt.location", location);
        final HomePageActivity home = launch(HomePageActivity.class);
        waitUntil(() -> home.mLineListDataWrapper.mLines.containsKey("101路"));
        return home;
    }

    /**
     * Swipes the list up by 150 px. The page scrolls it to the lines by itself, but its two position scrolls can race
     * (the first, put off until the next layout, may cancel the second), leaving only the menu in view.
     */
    private static void showLines(HomePageActivity home) throws Exception {
        // One second of main-looper time lets the page's own scrolls run before the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(home.mLineListView, 160, 400, 160, 250);
        // Position 2 visible means the list has moved past its top rows onto the lines.
        waitUntil(() -> home.mLineListView.getLastVisiblePosition() >= 2);
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All events share the down time t; the moves come in five equal steps 20 ms apart, so a
        // drag from x 260 to 60 first moves to 220, then 180.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        // held still before lifting, so nothing flings
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Whether a map move to this point was recorded with this action. */
    private static boolean recorded(String action, LatLng at) {
        // Coordinates are passed as strings and compared within 1e-7 rather than for equality;
        // try-with-resources closes the cursor.
        try (Cursor c = GreenDaoManager.getInstance().getSession().getDatabase().rawQuery("SELECT COUNT(*) FROM"
                + " GALBEVIO_USER_POI WHERE ACTION = ? AND ABS(LAT - ?) < 1e-7 AND ABS(LNG - ?) < 1e-7",
                new String[]{action, String.valueOf(at.latitude), String.valueOf(at.longitude)})) {
            // COUNT(*) yields one row, so the result turns on the count being above zero.
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    private static void assertStarts(View entry, Class<?> expected) throws Exception {
        entry.performClick();
        // peek leaves the intent queued; getNextStartedActivity below removes it, so the next
        // assertStarts sees only its own start.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(expected.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertLoginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is closed after checking so the next click's dialog is the latest one.
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.login_dialog_message), shadowOf((AlertDialog) dialog).getMessage().toString());
        dialog.dismiss();
    }
}
