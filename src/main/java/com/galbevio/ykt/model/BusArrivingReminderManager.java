/*
 * Keeps bus arriving reminders in two in-memory maps and watches one station at a time with a
 * Baidu location client. addBusArrivingReminder marks the station, files it under its line, and
 * starts a client whose NotifyListener watches an area around the station. Each new reminder
 * replaces both the client and the listener. When the listener reports the device inside that
 * area, it stops the client and shows a notification, plus a dialog while the activity is open. It
 * then removes the reminder and broadcasts so station views refresh, with all state held in the
 * singleton from getInstance.
 */
package com.galbevio.ykt.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.ui.BootstrapActivity;
import com.galbevio.ykt.ui.BusArrivingReminderDialog;
import com.galbevio.ykt.ui.HomePageActivity;
import com.galbevio.ykt.ui.LineDetailStationAdapter;

import java.util.HashMap;

import javax.inject.Inject;

import timber.log.Timber;

public class BusArrivingReminderManager {
    @Inject
    protected BootstrapService bootstrapService;
    /**
     * Field initializers run top to bottom, so this application context has to stay above
     * alarmMgr, which reads it.
     */
    Context context = BootstrapApplication.getInstance();
    protected static final String BUS_ARRIVING_REMINDER_ACTION = "com.galbevio.ykt.bus_arriving_reminder_action";


    private static BusArrivingReminderManager instance;

    /**
     * Maps a stop id to its reminder flag, and only true is ever stored; isUnderReminding reads a
     * missing key as not reminding.
     */
    private HashMap<Long, Boolean> stationReminderHashMap = new HashMap<>();
    /**
     * Maps a line's unique key to the stop id reminded on it, so each line holds at most one
     * station. A second station on the same line overwrites the first here, while the first stop
     * id stays in stationReminderHashMap.
     */
    private HashMap<String, Long> lineStationHashMap = new HashMap<>();

    private AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private PendingIntent alarmIntent;

    //BAIDU LBS Notification
    LocationClient mLocClient;
    NotifyListener mNotifyer = null;
    /**
     * Radius passed to SetNotifyLocation around the station's coordinates.
     */
    final Float NOTIFY_REGION = 500f;

    /**
     * Runs the application component's injection, which sets bootstrapService before the instance
     * is used.
     */
    public BusArrivingReminderManager() {
        BootstrapApplication.component().inject(this);
    }

    /**
     * Creation is synchronized and lazy, so concurrent first callers share one instance and
     * therefore one pair of maps and one location client.
     */
    public static synchronized
    BusArrivingReminderManager getInstance() {
        if (instance == null) {
            instance = new BusArrivingReminderManager();
        }
        return instance;
    }

    public void addBusArrivingReminder(ConnectingLine lineOfStation, BusLineInfo.Station station, BootstrapActivity activity) {
        Long stationId = station.stop_id;
        stationReminderHashMap.put(stationId, true);
        lineStationHashMap.put(lineOfStation.getUniqueKey(), stationId);
        String popMsg = station.stop_name;

        //baidu lbs notification
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();
        mNotifyer = new NotifyListener();
        mNotifyer.setData(activity, lineOfStation, station, popMsg);
        //set a notification range
        Timber.e("SetNotifyLocation: lat@" + station.getLatitude() + " lng@" + station.getLongitude());
        // Uses the same bd09ll coordinate type as the client option below, so station coordinates
        // and location fixes are in one system.
        mNotifyer.SetNotifyLocation(station.getLatitude(), station.getLongitude(), NOTIFY_REGION, "bd09ll");

        mLocClient = new LocationClient(BootstrapApplication.getInstance());
        // Registering the listener before start means the fixes from the first scan are already
        // checked against the station area.
        mLocClient.registerNotify(mNotifyer);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The client reports a fix every scan span, and each fix is what the notify listener
        // compares with the watched area.
        option.setScanSpan(GalbevioSettings.DEFAULT_SCAN_SPAN);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /*发送通知*/
    private void showNotificationImmediately(String message, BootstrapActivity ctx) {
        String busArrivingReminder = BootstrapApplication.getInstance().getString(R.string.bus_arriving_reminder);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.mipmap.ic_logo)
                        .setContentTitle(busArrivingReminder)
                        .setAutoCancel(true)
                        .setTicker(busArrivingReminder + message)
                        .setContentText(message);
        Intent resultIntent = new Intent(ctx, HomePageActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every reminder and
        // updates it instead of adding another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the message text, so two reminders for stops with the same name show
        // one notification, the later one replacing the earlier.
        int mId = message.hashCode();
        Notification notification = mBuilder.build();
        // Set after build, so the default sound, vibration and lights apply to this notification
        // whatever the builder held.
        notification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(mId, notification);
    }

    /**
     * With a null activity neither the notification nor the dialog is shown; with a finishing one
     * (the user has left it) only the notification.
     */
    private void showBusArrivingReminder(String message, BootstrapActivity context) {
        if (context != null) {
            showNotificationImmediately(message, context);
            if (!context.isFinishing()) {
                BusArrivingReminderDialog dialog = new BusArrivingReminderDialog(context, message);
                dialog.show();
            }
        }
    }


    /**
     * Looks up only the station's stop id and does not consult lineOfStation, so the same stop
     * reached from another line also reads as reminding.
     */
    public boolean isUnderReminding(ConnectingLine lineOfStation, BusLineInfo.Station station) {
        Boolean isRemind = stationReminderHashMap.get(station.stop_id);
        if (isRemind == null) {
            isRemind = false;
        }
        return isRemind;
    }

    /**
     * Clears the maps and stops the location client, so no notify listener fires any more.
     */
    public void removeAllReminders() {
        lineStationHashMap.clear();
        stationReminderHashMap.clear();
        stopNotify();
    }

    /**
     * Removes by line key, so if the line now points at a different station that entry goes too.
     * stopNotify runs either way, ending whichever area is being watched.
     */
    public void removeReminder(ConnectingLine lineOfStation, BusLineInfo.Station station) {
        stationReminderHashMap.remove(station.stop_id);
        lineStationHashMap.remove(lineOfStation.getUniqueKey());
        stopNotify();
    }

    /** Stops the location client started for the reminder and drops its notify listener. */
    private void stopNotify() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient.removeNotifyEvent(mNotifyer);
        }
    }

    /**
     * Clears only the reminder flags and leaves lineStationHashMap and the running location client
     * as they are, so the watched area can still fire.
     */
    public void clearAllNotification() {
        stationReminderHashMap.clear();
    }

    /**
     * An inner class, so it can call stopNotify, showBusArrivingReminder and removeReminder on the
     * enclosing manager. If setData is not called before a notify arrives, popMsg and activity
     * stay null and nothing is shown.
     */
    public class NotifyListener extends BDNotifyListener {
        private BootstrapActivity activity;
        private BusLineInfo.Station station;
        private ConnectingLine lineOfStation;
        private String popMsg;

        @Override
        public void onNotify(BDLocation location, float distance) {
            // A missing location or a negative distance is logged as bad data, and the client
            // keeps running.
            if (location == null || distance < 0) {
                Timber.e("invalid data in bd onNotify()");
                return;
            }
            Timber.e(distance + " mi@lat " + location.getLatitude() + "@lng " + location.getLongitude());
            // Stopping first keeps later fixes inside the area from firing the reminder again
            // while it is shown.
            stopNotify();
            if (popMsg != null && activity != null) {
                showBusArrivingReminder(popMsg, activity);
                // Clears both map entries so that isUnderReminding is false by the time the
                // broadcast makes the station list redraw.
                removeReminder(lineOfStation, station);
                Intent intent = new Intent(LineDetailStationAdapter.REFRESH_STATION_UI_ACTION);
                BootstrapApplication.getInstance().sendBroadcast(intent);
            }
        }

        public void setData(BootstrapActivity act, ConnectingLine line, BusLineInfo.Station station, String msg) {
            this.activity = act;
            this.station = station;
            this.popMsg = msg;
            this.lineOfStation = line;
        }
    }
}
