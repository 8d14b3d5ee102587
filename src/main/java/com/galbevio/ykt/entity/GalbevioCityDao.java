/*
 * Maps GalbevioCity objects to rows of GALBEVIO_CITY for greenDAO. The column order set in
 * Properties is used both for bind positions 1 to 4 and for cursor offsets offset to offset+3.
 * bindValues fills an insert or update statement. The two readEntity methods build or refill an
 * entity from a cursor row, and the key methods let greenDAO track the Long id.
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

/**
 * DAO for table "GALBEVIO_CITY", in the form greenDAO generates.
 */
public class GalbevioCityDao extends AbstractDao<GalbevioCity, Long> {

    public static final String TABLENAME = "GALBEVIO_CITY";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Latitude = new Property(2, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, double.class, "longitude", false, "LONGITUDE");
    }

    public GalbevioCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, an alias of SQLite's rowid: a given id is stored as is, and
        // a null id gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"GALBEVIO_CITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"NAME\" TEXT," +
                "\"LATITUDE\" REAL NOT NULL ," +
                "\"LONGITUDE\" REAL NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GALBEVIO_CITY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GalbevioCity entity) {
        // Clearing first matters because the statement is reused. A null id or name is then left
        // unbound and stored as NULL, rather than keeping a previous entity's value.
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        // Latitude and longitude are primitives and always bound, matching their NOT NULL columns.
        stmt.bindDouble(3, entity.latitude);
        stmt.bindDouble(4, entity.longitude);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GalbevioCity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of the _id column in the cursor row; the other columns follow at
        // offset+1 to offset+3.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public GalbevioCity readEntity(Cursor cursor, int offset) {
        return new GalbevioCity(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getDouble(offset + 2),
                cursor.getDouble(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, GalbevioCity entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.latitude = cursor.getDouble(offset + 2);
        entity.longitude = cursor.getDouble(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(GalbevioCity entity, long rowId) {
        // The assigned rowid is written back, so an entity inserted with a null id holds its key
        // afterwards.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GalbevioCity entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    public boolean hasKey(GalbevioCity entity) {
        // Tells greenDAO whether the entity already carries a key.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
