// Stand-in for the Baidu geocoder (a server): reverse geocoding answers, from the main looper,
// with the nearest entry of the places table (places.csv on the class path) within 50 km; else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private static final double MAX_DISTANCE_METRES = 50000d;
    private static List<Place> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike Baidu's GeoCoder, which asks its server, this looks the point up in the local table
     * on the main thread; a null location answers RESULT_NOT_FOUND.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point == null ? null : nearest(point)));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static ReverseGeoCodeResult.AddressComponent nearest(LatLng point) {
        Place best = null;
        double bestDistance = MAX_DISTANCE_METRES;
        for (Place place : places()) {
            double d = DistanceUtil.getDistance(point, place.location);
            if (d <= bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best == null ? null : best.address;
    }

    /**
     * Read once and shared by all instances: the header line is skipped, rows without exactly six
     * fields are dropped, and a missing or unreadable file throws IllegalStateException.
     */
    private static synchronized List<Place> places() {
        if (places == null) {
            List<Place> loaded = new ArrayList<>();
            try (InputStream in = GeoCoder.class.getResourceAsStream("/places.csv")) {
                if (in == null) {
                    throw new IllegalStateException("places.csv is not on the class path");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                reader.readLine();
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    String[] f = line.split(",");
                    if (f.length == 6) {
                        loaded.add(new Place(f));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.csv", e);
            }
            places = loaded;
        }
        return places;
    }

    /** One row: city,district,street,number,latitude,longitude. */
    private static final class Place {
        final ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
        final LatLng location;

        Place(String[] f) {
            address.city = f[0].trim();
            address.district = f[1].trim();
            address.street = f[2].trim();
            address.streetNumber = f[3].trim();
            location = new LatLng(Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim()));
        }
    }
}
