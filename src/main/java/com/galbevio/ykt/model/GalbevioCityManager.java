/*
 * Supplies city records, reading the GreenDao table first and falling back to ExtDatabase.
 * getAllCities loads the DAO, and if that is empty it copies every ExtDatabase cursor row and
 * stores them through setAllCities, so later calls are served from the DAO. getCurrentCity skips
 * the DAO and reads ExtDatabase by the city id held in settings.
 */
package com.galbevio.ykt.model;

import android.database.Cursor;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.core.ExtDatabase;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.database.GreenDaoManager;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

public class GalbevioCityManager {
    private static GalbevioCityManager instance;

    public static synchronized
    GalbevioCityManager getInstance() {
        if (instance == null) {
            instance = new GalbevioCityManager();
        }
        return instance;
    }

    /**
     * Static, so it needs no instance. It opens a new ExtDatabase on each call, looks up the id
     * saved in settings and closes the database again.
     */
    public static GalbevioCity getCurrentCity() {
        ExtDatabase db = new ExtDatabase(BootstrapApplication.getInstance());
        long currentCityId = GalbevioSettings.getCurrentCityId();

        GalbevioCity city = db.getCity(currentCityId);
        db.close();
        return city;
    }

    public List<GalbevioCity> getAllCities() {
        List<GalbevioCity> cities = GreenDaoManager.getInstance().getSession().getGalbevioCityDao().loadAll();

        if (GalbevioUtils.isEmpty(cities)) {
            cities = new ArrayList<>();
            ExtDatabase db = new ExtDatabase(BootstrapApplication.getInstance());
            Cursor c = db.getCities();
            // moveToFirst guards the do-while, so an empty cursor adds nothing and an empty list
            // is returned instead of row zero being read.
            if (c.moveToFirst()) {
                do {
                    GalbevioCity city = ExtDatabase.getCityFromCursor(c);
                    cities.add(city);
                } while (c.moveToNext());
            }
            c.close();
            db.close();

            // With zero rows setAllCities writes nothing, so the next call reads ExtDatabase
            // again.
            setAllCities(cities);
        }

        return cities;
    }

    /**
     * format runs on every city before the write, and insertOrReplaceInTx stores them all in one
     * transaction, replacing rows with matching keys. A list that GalbevioUtils.isEmpty judges
     * empty writes nothing.
     */
    public void setAllCities(List<GalbevioCity> cities) {
        if (!GalbevioUtils.isEmpty(cities)) {
            for (GalbevioCity city : cities) {
                city.format();
            }

            GreenDaoManager.getInstance().getSession().getGalbevioCityDao().insertOrReplaceInTx(cities);
        }
    }
}
