/*
 * Writes user location actions as GalbevioUserPoi rows away from the calling thread. Each record
 * method rejects a zero coordinate at once on the caller's thread, then starts a SafeAsyncTask.
 * The task builds the entity from its action code, the coordinates, the logged-in user name, the
 * current time and a fixed channel, and inserts it through the GreenDao session. The two methods
 * differ only in the action they store.
 */
package com.galbevio.ykt.model;

import com.galbevio.ykt.authenticator.GalbevioLoginManager;
import com.galbevio.ykt.database.GreenDaoManager;
import com.galbevio.ykt.entity.GalbevioUserPoi;
import com.galbevio.ykt.util.SafeAsyncTask;

import java.util.Date;

/**
 * Records user POI actions into the local database
 */
public class GalbevioUserPoiRecorder {
    private static GalbevioUserPoiRecorder instance = new GalbevioUserPoiRecorder();

    public static synchronized
    GalbevioUserPoiRecorder getInstance() {
        if (instance == null) {
            instance = new GalbevioUserPoiRecorder();
        }
        return instance;
    }

    public void recordBackAction(final double lat, final double lng) {
        // A zero on either axis throws synchronously, so (0, 121.4) is rejected before any task
        // starts. Only an exact zero fails this check.
        if (lat == 0 || lng == 0) {
            throw new IllegalArgumentException("recordBackAction() was invoked incorrect, lat or lng is null");
        }
        SafeAsyncTask task= new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                GalbevioUserPoi entity = new GalbevioUserPoi();
                entity.setAction(GalbevioUserPoi.Action.BAC_USR);
                entity.setLat(lat);
                entity.setLng(lng);
                // The user name and the time are read when the task runs, not when the method is
                // called.
                entity.setPhoneNum(GalbevioLoginManager.getInstance().getLoggedUserName());
                entity.setTime(new Date());
                entity.setChannel("com.galbevio.ykt");
                // insert rather than insertOrReplace, so each call adds a new row.
                GreenDaoManager.getInstance().getSession().getGalbevioUserPoiDao().insert(entity);
                return null;
            }
        };
        // execute returns right away, so a failed insert is not reported to the caller.
        task.execute();
    }

    public void recordMoveMapAction(final double lat, final double lng) {
        // Same zero check as recordBackAction; only the stored MV_MAP action differs below.
        if (lat == 0 || lng == 0) {
            throw new IllegalArgumentException("recordMoveMapAction() was invoked incorrect, lat or lng is null");
        }
        SafeAsyncTask task = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                GalbevioUserPoi entity = new GalbevioUserPoi();
                entity.setAction(GalbevioUserPoi.Action.MV_MAP);
                entity.setLat(lat);
                entity.setLng(lng);
                entity.setPhoneNum(GalbevioLoginManager.getInstance().getLoggedUserName());
                entity.setTime(new Date());
                entity.setChannel("com.galbevio.ykt");
                GreenDaoManager.getInstance().getSession().getGalbevioUserPoiDao().insert(entity);
                return null;
            }
        };
        task.execute();
    }
}
