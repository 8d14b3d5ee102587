// Part of the stand-in for the app's own server (the transit base URL): one city's stations and lines from the
// data file, and real-time buses computed from the clock (buses leave the first stop every headway_min minutes
// within the line's times and run at speed_kmh along the stations).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.YktServer.map;

/**
 * Answers one city's transit queries from in-memory stops and lines: the city header, stations
 * within a radius sorted by haversine distance, a line's station and route lists in both
 * directions, a name search over lines and stops, and simulated buses. Each query first compares
 * the city id and returns null or an empty result for any other city. Direction 1 reverses the
 * data's station order, and cumulative haversine distances along the stops place each bus: seconds
 * since a departure times speed, for departures every headway from start to end time, counting
 * yesterday's too. Buses at or past the requested station are left out.
 */
final class Transit {
    static final class City {
        long id;
        String name;
        String pinyin;
        double[] location;
    }

    static final class Stop {
        long id;
        String name;
        double lat;
        double lng;
    }

    static final class Line {
        long id;
        String name;
        String type;
        long[] stations;
        String[][] times;
        int headway_min;
        double speed_kmh;
        String basic_price;
        String max_price;
    }

    private final City city;
    private final Map<String, String> activeApi;
    private final List<Stop> stops;
    private final List<Line> lines;

    Transit(City city, Map<String, String> activeApi, List<Stop> stops, List<Line> lines) {
        this.city = city;
        this.activeApi = activeApi;
        this.stops = stops;
        this.lines = lines;
    }

    Map<String, Object> header(long cityId) {
        if (cityId != city.id) {
            return null;
        }
        return map("city_id", city.id, "city_name", city.name, "pinyin", city.pinyin, "location", city.location,
                "transit_availability", 1, "real_time", map("active_api", activeApi));
    }

    /** Stations within region metres of the point, nearest first. */
    List<Object> stations(long cityId, final double lat, final double lng, int region) {
        List<Object> result = new ArrayList<>();
        if (cityId != city.id) {
            return result;
        }
        List<Stop> near = new ArrayList<>();
        for (Stop s : stops) {
            if (metres(lat, lng, s.lat, s.lng) <= region) {
                near.add(s);
            }
        }
        Collections.sort(near, new Comparator<Stop>() {
            @Override
            public int compare(Stop a, Stop b) {
                return Double.compare(metres(lat, lng, a.lat, a.lng), metres(lat, lng, b.lat, b.lng));
            }
        });
        for (Stop s : near) {
            result.add(station(s));
        }
        return result;
    }

    /** The line with both directions, or null when the city or line is unknown. */
    Map<String, Object> line(long cityId, long lineId) {
        Line l = find(cityId, lineId);
        if (l == null) {
            return null;
        }
        Map<String, Object> stations = new LinkedHashMap<>();
        Map<String, Object> routes = new LinkedHashMap<>();
        Map<String, Object> realTime = new LinkedHashMap<>();
        for (int dir = 0; dir < 2; dir++) {
            Stop[] st = stops(l, dir);
            double[] cum = cumulative(st);
            List<Object> stationList = new ArrayList<>();
            List<Object> steps = new ArrayList<>();
            for (int i = 0; i < st.length; i++) {
                stationList.add(map("stop_name", st[i].name, "idx", i + 1, "stepIndex", i, "latitude", st[i].lat,
                        "longitude", st[i].lng, "gps_latitude", st[i].lat, "gps_longitude", st[i].lng,
                        "stopid", String.valueOf(st[i].id), "stop_id", st[i].id, "distanceToSp", Math.round(cum[i])));
                steps.add(map("latitude", st[i].lat, "longitude", st[i].lng));
            }
            stations.put(String.valueOf(dir), stationList);
            routes.put(String.valueOf(dir), steps);
            realTime.put(String.valueOf(dir), activeApi.get(l.type));
        }
        return map("id", l.id, "name", l.name, "type", l.type, "info", info(l), "station_list", stations,
                "route_list", routes, "real_time", realTime);
    }

    Map<String, Object> poi(long cityId, String keyword) {
        List<Object> foundLines = new ArrayList<>();
        List<Object> foundStations = new ArrayList<>();
        if (cityId == city.id && keyword != null && !keyword.isEmpty()) {
            for (Line l : lines) {
                if (l.name.contains(keyword)) {
                    foundLines.add(map("id", l.id, "name", l.name, "type", l.type, "info", info(l)));
                }
            }
            for (Stop s : stops) {
                if (s.name.contains(keyword)) {
                    foundStations.add(station(s));
                }
            }
        }
        return map("lines", foundLines, "stations", foundStations);
    }

    /**
     * Buses not yet at the station (stationIndex is 1-based; 0, a line with no station of its own, means the last stop),
     * nearest first, with distance in metres, time in seconds and stopdis in stops; null for an unknown line, direction
     * or station.
     */
    List<Map<String, Object>> buses(long cityId, long lineId, int dir, int stationIndex, int secondOfDay) {
        Line l = find(cityId, lineId);
        if (l == null || dir < 0 || dir > 1 || stationIndex < 0 || stationIndex > l.stations.length) {
            return null;
        }
        Stop[] st = stops(l, dir);
        double[] cum = cumulative(st);
        stationIndex = stationIndex == 0 ? st.length : stationIndex;
        double target = cum[stationIndex - 1];
        double speed = l.speed_kmh / 3.6;
        int start = seconds(l.times[dir][0]);
        int end = seconds(l.times[dir][1]);
        List<Map<String, Object>> buses = new ArrayList<>();
        // Yesterday's late departures first, then today's: each later departure is further from the station.
        for (int day = 86400; day >= 0; day -= 86400) {
            for (int dep = start, k = 0; dep <= end; dep += l.headway_min * 60, k++) {
                double p = (secondOfDay + day - dep) * speed;
                if (p < 0 || p >= target) {
                    continue;
                }
                int j = 0;
                while (cum[j + 1] <= p) {
                    j++;
                }
                double f = (p - cum[j]) / (cum[j + 1] - cum[j]);
                String plate = String.format("浙J%03d%02d", l.id % 1000, k % 100);
                buses.add(map("distance", String.valueOf(Math.round(target - p)),
                        "time", String.valueOf(Math.round((target - p) / speed)),
                        "stopdis", String.valueOf(stationIndex - 1 - j), "terminal", plate,
                        "vehicle", l.id + "-" + dir + "-" + k, "plate", plate,
                        "latitude", st[j].lat + f * (st[j + 1].lat - st[j].lat),
                        "longitude", st[j].lng + f * (st[j + 1].lng - st[j].lng), "velocity", speed));
            }
        }
        return buses;
    }

    private Map<String, Object> station(Stop s) {
        List<Object> connecting = new ArrayList<>();
        for (Line l : lines) {
            for (int dir = 0; dir < 2; dir++) {
                Stop[] st = stops(l, dir);
                // A line's last stop has no departing bus in that direction.
                for (int i = 0; i < st.length - 1; i++) {
                    if (st[i] == s) {
                        connecting.add(map("id", l.id, "name", l.name, "type", l.type, "direction", dir,
                                "station_index", i + 1, "departure", st[0].name, "terminal", st[st.length - 1].name,
                                "next_stop", st[i + 1].name, "start_time", l.times[dir][0], "end_time", l.times[dir][1],
                                "station", map("name", s.name, "station_type", l.type)));
                    }
                }
            }
        }
        List<Object> alt = new ArrayList<>();
        alt.add(map("id", s.id, "location", new double[]{s.lat, s.lng}));
        return map("name", s.name, "station_type", "公交", "alt", alt, "connecting_lines", connecting);
    }

    /** departure_* is direction 0 (its terminal and times), arrival_* is direction 1, as the line pages read them. */
    private Map<String, Object> info(Line l) {
        Stop[] d0 = stops(l, 0);
        return map("departure_station", d0[d0.length - 1].name, "arrival_station", d0[0].name,
                "departure_start_time", l.times[0][0], "departure_end_time", l.times[0][1],
                "arrival_start_time", l.times[1][0], "arrival_end_time", l.times[1][1],
                "basic_price", l.basic_price, "max_price", l.max_price);
    }

    private Line find(long cityId, long lineId) {
        for (Line l : lines) {
            if (cityId == city.id && l.id == lineId) {
                return l;
            }
        }
        return null;
    }

    /** Direction 0 runs the data's station order, direction 1 the reverse. */
    private Stop[] stops(Line l, int dir) {
        Stop[] st = new Stop[l.stations.length];
        for (int i = 0; i < st.length; i++) {
            long id = l.stations[dir == 0 ? i : st.length - 1 - i];
            for (Stop s : stops) {
                if (s.id == id) {
                    st[i] = s;
                }
            }
        }
        return st;
    }

    private static double[] cumulative(Stop[] st) {
        double[] cum = new double[st.length];
        for (int i = 1; i < st.length; i++) {
            cum[i] = cum[i - 1] + metres(st[i - 1].lat, st[i - 1].lng, st[i].lat, st[i].lng);
        }
        return cum;
    }

    private static int seconds(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
