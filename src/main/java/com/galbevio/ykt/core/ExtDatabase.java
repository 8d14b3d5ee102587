/*
 * Gives read access to a bundled SQLite table of cities. The first getReadableDatabase call
 * creates the database, and onCreate loads it from the CSV asset. After that, lookups query the
 * table by id or by name. Rows become GalbevioCity objects by column position, so CITY_COLUMNS and
 * getCityFromCursor must keep the same order: id, name, latitude, longitude.
 */
package com.galbevio.ykt.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbevio.ykt.entity.GalbevioCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The bundled table of served cities. It is filled from assets/cities.csv (id,name,latitude,longitude)
 * when the database is first created.
 */
public class ExtDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "ext_city.db";
    private static final int DB_VERSION = 1;
    private static final String CITY_COLUMNS = "SELECT id, name, latitude, longitude FROM city";

    private final Context context;

    public ExtDatabase(Context context) {
        // Only the application context is kept, so holding this helper does not keep an activity
        // alive.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a CSV line that repeats an id makes insertOrThrow throw and
        // onCreate fail. SQLiteOpenHelper then rolls back the creation and tries it again on the
        // next open.
        db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("cities.csv"), StandardCharsets.UTF_8))) {
            // Skips the header line.
            reader.readLine();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // This is a plain comma split with no quoting, and trailing empty fields are
                // dropped. For example, "7,Alpha,1.5,2.5" gives four fields and is inserted.
                // "7,Al,pha,1.5,2.5" gives five fields, and "7,Alpha,1.5," gives three, so both
                // are skipped, as are blank lines.
                String[] f = line.split(",");
                if (f.length == 4) {
                    ContentValues values = new ContentValues();
                    // A field that does not parse throws NumberFormatException. The IOException
                    // catch does not cover it, so table creation fails.
                    values.put("id", Long.parseLong(f[0].trim()));
                    values.put("name", f[1].trim());
                    values.put("latitude", Double.parseDouble(f[2].trim()));
                    values.put("longitude", Double.parseDouble(f[3].trim()));
                    db.insertOrThrow("city", null, values);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read assets/cities.csv", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and rebuilds it from the asset. With DB_VERSION at 1, this runs only
        // after the version is raised.
        db.execSQL("DROP TABLE IF EXISTS city");
        onCreate(db);
    }

    public GalbevioCity getCity(long id) {
        return findCity(CITY_COLUMNS + " WHERE id = ?", String.valueOf(id));
    }

    /**
     * Returns null when no city has this name.
     */
    public GalbevioCity getCity(String cityName) {
        return findCity(CITY_COLUMNS + " WHERE name = ?", cityName);
    }

    public Cursor getCities() {
        // The caller owns the returned cursor and must close it. Rows come in id order, and each
        // one can be read with getCityFromCursor.
        return getReadableDatabase().rawQuery(CITY_COLUMNS + " ORDER BY id", null);
    }

    public static GalbevioCity getCityFromCursor(Cursor c) {
        // Reads the current row by column positions 0 to 3, so the cursor must be positioned on a
        // row from CITY_COLUMNS.
        return new GalbevioCity(c.getLong(0), c.getString(1), c.getDouble(2), c.getDouble(3));
    }

    private GalbevioCity findCity(String sql, String arg) {
        // A null name has no match and returns null without running a query. rawQuery would reject
        // a null bind argument.
        if (arg == null) {
            return null;
        }
        try (Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg})) {
            // name is not unique, so if several rows share it, only the first row found is
            // returned.
            return c.moveToFirst() ? getCityFromCursor(c) : null;
        }
    }
}
