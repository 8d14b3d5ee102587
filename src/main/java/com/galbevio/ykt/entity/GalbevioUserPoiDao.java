/*
 * Maps GalbevioUserPoi records to rows of GALBEVIO_USER_POI for greenDAO. The column order in
 * Properties is shared by bind positions 1 to 7 and cursor offsets offset to offset+6. bindValues
 * converts the enum to its name and the Date to epoch milliseconds, and readEntity reverses both.
 * A new entity is built through the refilling overload, so the conversion lives in one place.
 */
package com.galbevio.ykt.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "GALBEVIO_USER_POI", in the form greenDAO generates. The action is stored by name.
 */
public class GalbevioUserPoiDao extends AbstractDao<GalbevioUserPoi, Long> {

    public static final String TABLENAME = "GALBEVIO_USER_POI";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as String although the entity field is the Action enum; the conversion is done
         * by hand in bindValues and readEntity.
         */
        public final static Property Action = new Property(1, String.class, "action", false, "ACTION");
        public final static Property Lat = new Property(2, double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(3, double.class, "lng", false, "LNG");
        public final static Property PhoneNum = new Property(4, String.class, "phoneNum", false, "PHONE_NUM");
        /**
         * Maps to an INTEGER column holding the Date's epoch milliseconds.
         */
        public final static Property Time = new Property(5, Date.class, "time", false, "TIME");
        public final static Property Channel = new Property(6, String.class, "channel", false, "CHANNEL");
    }

    public GalbevioUserPoiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"GALBEVIO_USER_POI\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ACTION\" TEXT," +
                "\"LAT\" REAL NOT NULL ," +
                "\"LNG\" REAL NOT NULL ," +
                "\"PHONE_NUM\" TEXT," +
                "\"TIME\" INTEGER," +
                "\"CHANNEL\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GALBEVIO_USER_POI\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GalbevioUserPoi entity) {
        // Clearing the reused statement makes every null field below bind as NULL instead of
        // keeping a previous row's value.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.action != null) {
            // Stored by name(), so renaming or removing an Action constant breaks reading rows
            // written under the old name.
            stmt.bindString(2, entity.action.name());
        }
        stmt.bindDouble(3, entity.lat);
        stmt.bindDouble(4, entity.lng);
        if (entity.phoneNum != null) {
            stmt.bindString(5, entity.phoneNum);
        }
        if (entity.time != null) {
            // Stored as getTime() milliseconds and rebuilt with new Date(long) when read.
            stmt.bindLong(6, entity.time.getTime());
        }
        if (entity.channel != null) {
            stmt.bindString(7, entity.channel);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GalbevioUserPoi entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public GalbevioUserPoi readEntity(Cursor cursor, int offset) {
        GalbevioUserPoi entity = new GalbevioUserPoi();
        // Delegates to the refilling overload, so a new entity and a reused one are read
        // identically.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GalbevioUserPoi entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        // valueOf throws IllegalArgumentException for a stored name that matches no Action
        // constant.
        entity.action = cursor.isNull(offset + 1) ? null : GalbevioUserPoi.Action.valueOf(cursor.getString(offset + 1));
        entity.lat = cursor.getDouble(offset + 2);
        entity.lng = cursor.getDouble(offset + 3);
        entity.phoneNum = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.time = cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5));
        entity.channel = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    @Override
    protected final Long updateKeyAfterInsert(GalbevioUserPoi entity, long rowId) {
        // The assigned rowid is written back, so a newly inserted record holds its key afterwards.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GalbevioUserPoi entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    public boolean hasKey(GalbevioUserPoi entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
