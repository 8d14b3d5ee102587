/*
 * Central store of app-wide constants and user settings. Boolean switches for bus, metro, taxi,
 * first run and the per-version user-guide flags are written to and read from one private
 * SharedPreferences file named by Constants.Setting.SHARED_PREFERENCES_NAME. That file is reached
 * through the BootstrapApplication singleton, so the application instance must exist before any of
 * these methods run. The current city id is held only in a static field for the life of the
 * process. It falls back to DEFAULT_CITY_ID until changeCurrentCity sets it. Broadcast action
 * strings and HTTP limits are exposed as shared constants for other classes.
 */
package com.galbevio.ykt.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.BuildConfig;
import com.galbevio.ykt.R;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.model.GalbevioCityManager;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class GalbevioSettings {

    private static final String SHARED_PREFERENCES_NAME = Constants.Setting.SHARED_PREFERENCES_NAME;

    /**
     * Starts at -1, meaning no city has been chosen; getCurrentCityId treats any negative value as
     * unset. It is not persisted, so it resets when the process restarts.
     */
    private static long currentCityId = -1;
    private static String currentCityName = null;
    private final static Integer defaultLineColor = 0xff000000;
    /**
     * Opaque white in ARGB; getLineTintColor returns it for every line.
     */
    private final static Integer defaultLineTintColor = 0xFFFFFFFF;

    public final static Boolean CampaignEventEnable = true;
    public final static Boolean BusComingEnable = true;
    public final static Boolean BusArrivingEnable = true;

    //公交线路设置
    public static final String BUS_COMING_REMINDER_SHOW_DIALOG_ACTION = "com.galbevio.ykt.bus_coming_reminder_show_dialog_action";
    public static final String BUS_COMING_REMINDER_CAR_TAG = "bus_coming_reminder_car_tag";
    public static final String BUS_COMING_REMINDER_FIRED_ACTION = "com.galbevio.ykt.bus_coming_reminder_fired_action";
    public static final String BUS_ARRIVING_REMINDER_SHOW_DIALOG_ACTION = "com.galbevio.ykt.bus_arriving_reminder_show_dialog_action";
    public static final int COMPETITION_SCAN_SPAN = 1000;
    public static final int DEFAULT_SCAN_SPAN = 5000;
    // 注册receiver的时候使用的filter
    public static final String FETCH_ONE_LINE_ACTION = "com.galbevio.ykt.fetch_one_line_action";
    public static final String FETCH_ONE_LINE_TAG = "com.galbevio.ykt.fetch_one_line_tag";

	public static final int DEFAULT_CITY_ID = 331000;

    public static final int MAX_COUNT_IN_ONE_LINE = 4;

    // 出租车设置
    private static final String IS_TAXI_ENABLE = "IS_TAXI_ENABLE";

    // 定位和路线等设置
    public static LatLng lastLocation = new LatLng(31.238676321291884, 121.48161799458566);

    // 切换城市相关的设置
    public static final String NEW_CITY = "NEW_CITY";

    public static final String ENABLE_TAG = "ENABLE_TAG";

    // 用于通知总开关变化的Action
    public static final String BUS_ENABLE_SETTINGS_CHANGED = "com.galbevio.ykt.bus_enable_settings_changed";

    public static final String PARKING_ENABLE_SETTINGS_CHANGED = "com.galbevio.ykt.parking_enable_settings_changed";

    public static final String BIKE_ENABLE_SETTINGS_CHANGED = "com.galbevio.ykt.bike_enable_settings_changed";

    public static final String TAXI_ENABLE_SETTINGS_CHANGED = "com.galbevio.ykt.taxi_enable_settings_changed";

    public static final String FAVOURITE_POIS_CHANGED = "com.galbevio.ykt.favourite_pois_changed";

    public final static int HTTP_RETRY_MAX_COUNT = 2;

    public static final int HTTP_CONN_TIME_OUT = 15;

    public static final int HTTP_READ_TIME_OUT = 60;

    public static final String USER_LOGIN = "com.galbevio.ykt.user_login";
    public static final String USER_LOGOUT = "com.galbevio.ykt.user_logout";
    public static final String USER_PORTRAIT_CHANGE = "com.galbevio.ykt.user_portrait_change";

    public static void setBusEnable(boolean bEnable) {
        SharedPreferences settings = BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread before it returns, so a following
        // isBusEnable call already sees the new value.
        settings.edit().putBoolean("IS_BUS_ENABLE", bEnable).commit();
    }

    public static boolean isBusEnable() {
        // An absent key defaults to true, so the bus switch reads as on after a fresh install; the
        // key literal must match the one in setBusEnable.
        return BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_BUS_ENABLE", true);
    }

    public static void setMetroEnable(boolean bEnable) {
        SharedPreferences settings = BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean("IS_METRO_ENABLE", bEnable).commit();
    }

    public static boolean isMetroEnable() {
        return BootstrapApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("IS_METRO_ENABLE", true);
    }

    public static void setTaxiEnable(boolean bEnable) {
        // The IS_TAXI_ENABLE constant is the key here and in isTaxiEnable, so both sides always
        // address the same entry.
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(IS_TAXI_ENABLE, bEnable).commit();
    }

    public static boolean isTaxiEnable() {
        return getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(IS_TAXI_ENABLE, true);
    }

    public static long getCurrentCityId() {
        // Any negative id, including the initial -1, maps to DEFAULT_CITY_ID: before
        // changeCurrentCity runs this returns 331000, and after changeCurrentCity with a city
        // whose id is 5 it returns 5.
        if (currentCityId < 0) {
            return DEFAULT_CITY_ID;
        }
        return currentCityId;
    }

    public static boolean isTaizhou() {
        // Reads the city from GalbevioCityManager rather than from currentCityId, and compares its
        // name with the localized R.string.tai_zhou_shi text. If getCurrentCity() or getName()
        // returns null, the dereference throws NullPointerException.
        return GalbevioCityManager.getCurrentCity().getName().equals(BootstrapApplication.getInstance().getString(R.string.tai_zhou_shi));
    }

    public static boolean isDebug() {
        return BuildConfig.BUILD_TYPE.equals("debug");
    }

    public static void changeCurrentCity(GalbevioCity targetCity) {
        Timber.d("changeCurrentCity: targetCity id is " + targetCity.getId());
        // Only the id is stored, in the static field and not in SharedPreferences, so the choice
        // lasts only for the running process.
        GalbevioSettings.currentCityId = targetCity.getId();
    }

    public static boolean isFirstRun() {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns true until setFirstRun(false) has been committed, because an absent key defaults
        // to true.
        return settings.getBoolean("IS_FIRST_RUN", true);
    }

    public static void setFirstRun(boolean bFirstRun) {
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean("IS_FIRST_RUN", bFirstRun).commit();
    }

    /**
     * Shorthand used by the later accessors; it always goes through the BootstrapApplication
     * instance.
     */
    private static SharedPreferences getSharedPreferences(String name, int mode) {
        return BootstrapApplication.getInstance().getSharedPreferences(name, mode);
    }

    @Nullable
    private static String getSection(String line) {
        if (line != null) {
            Pattern pattern = Pattern.compile("^\\[(.*?)\\]$");
            Matcher match = pattern.matcher(line);
            if (match.find()) {
                return match.group(1);
            }
        }
        return null;
    }

    public static String formatCityName(String cityName) {
        // Drops one trailing 市 only when the name has at least two characters: "ABC市" becomes
        // "ABC". "市" alone is returned unchanged, so the result is never emptied. Names without
        // that suffix pass through as given.
        if (!GalbevioUtils.isEmpty(cityName) && cityName.length() >= 2 && "市".equals(cityName.substring(cityName.length() - 1)))
            return cityName.substring(0, cityName.length() - 1);
        else
            return cityName;
    }

    public static int getLineTintColor(ConnectingLine line) {
        // Ignores its argument and returns the same fixed tint for every line.
        return defaultLineTintColor;
    }


    // 获取当前线路的主题色
    public static int getLineThemeColor(ConnectingLine line) {
        Context context = BootstrapApplication.getInstance();
        // Every line gets the single R.color.line_theme_color resource; the line argument is not
        // read.
        return context.getResources().getColor(R.color.line_theme_color);
    }

    public static boolean shouldDisplayUserGuide(String appVer) {
        // Each app version string gets its own flag, so the guide shows once per version; for
        // appVer "2.1" the key is VER_2.1_HAS_DISPLAY. An absent key reads as false, so this
        // returns true until afterDisplayUserGuide is called with the same string.
        final String VER_HAS_DISPLAYED_TAG = buildVerDisTag(appVer);
        boolean hasDisplayed = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(VER_HAS_DISPLAYED_TAG, false);
        return !hasDisplayed;
    }

    private static String buildVerDisTag(String appVer) {
        String result = "VER_%s_HAS_DISPLAY";
        // String.format inserts appVer as-is; a null version yields the key VER_null_HAS_DISPLAY,
        // which all null callers share.
        return String.format(result, appVer);
    }

    public static void afterDisplayUserGuide(String appVer) {
        // Must receive the same appVer that was passed to shouldDisplayUserGuide. Otherwise it
        // marks a different key and the guide keeps showing.
        String versionRunTag = buildVerDisTag(appVer);
        SharedPreferences settings = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        settings.edit().putBoolean(versionRunTag, true).commit();
    }

}
