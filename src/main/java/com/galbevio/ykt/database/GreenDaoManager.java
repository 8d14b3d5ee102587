/*
 * Lazily opens the app database galbevio.db and keeps a single greenDAO session over it for the
 * process.
 */
package com.galbevio.ykt.database;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.entity.DaoMaster;
import com.galbevio.ykt.entity.DaoSession;

/**
 * Holds the one greenDAO session over the app's database file.
 */
public class GreenDaoManager {

    private static final String DB_NAME = "galbevio.db";
    private static GreenDaoManager instance;

    private final DaoSession session;

    private GreenDaoManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(BootstrapApplication.getInstance(), DB_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Synchronized so two first callers cannot each open the database. The first call opens it on
     * the calling thread.
     */
    public static synchronized GreenDaoManager getInstance() {
        if (instance == null) {
            instance = new GreenDaoManager();
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
