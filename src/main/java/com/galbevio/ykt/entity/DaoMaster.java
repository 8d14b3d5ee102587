/*
 * Registers the two DAO classes on a database and hands out sessions built from their configs. The
 * OpenHelper subclasses create both tables on first open. DevOpenHelper drops and recreates them
 * when the schema version changes.
 */
package com.galbevio.ykt.entity;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the greenDAO schema (version 1): creates the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the master and the open helper; raising it makes DevOpenHelper discard all
     * stored rows on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        GalbevioCityDao.createTable(db, ifNotExists);
        GalbevioUserPoiDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        GalbevioCityDao.dropTable(db, ifExists);
        GalbevioUserPoiDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GalbevioCityDao.class);
        registerDaoClass(GalbevioUserPoiDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses session identity scope, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is used because onCreate runs only for a new database, where the tables cannot
            // already exist.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on an upgrade; the stored data is only a cache and a log. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping with ifExists tolerates a table that the older schema lacked.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
