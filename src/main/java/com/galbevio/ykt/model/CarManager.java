package com.galbevio.ykt.model;

import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.core.GalbevioSettings;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.entity.GalbevioCity;
import com.galbevio.ykt.entity.GalbevioRealTimeResponse;
import com.galbevio.ykt.entity.LoadingStatus;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.entity.SHBResponse;
import com.galbevio.ykt.entity.XXGResponse;
import com.galbevio.ykt.util.GalbevioUtils;
import com.galbevio.ykt.util.SelectableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups nearby lines, fetches their real-time buses and keeps the last buses and the loading
 * state of each line (by its unique key).
 */
public class CarManager {

    /** Assumed bus speed, in metres a second, for times the source does not give. */
    private static final double AVERAGE_BUS_SPEED = 5.5;

    private static CarManager instance;

    private final Map<String, ConnectingLine> cachedLines = new ConcurrentHashMap<>();
    private final Map<String, LoadingStatus> loadStatus = new ConcurrentHashMap<>();

    public static synchronized CarManager getInstance() {
        if (instance == null) {
            instance = new CarManager();
        }
        return instance;
    }

    /**
     * "0630" gives "06:30"; any other text, such as "06:30" or null, is returned as it is.
     */
    public static String formatTimeString(String time) {
        if (time != null && time.matches("\\d{4}")) {
            return time.substring(0, 2) + ":" + time.substring(2);
        }
        return time;
    }

    /**
     * Asks the real-time interface of the line's type for its buses, sorts them, sets them on the
     * line and returns them. Null when the type has no interface or the answer has no buses.
     */
    public static List<RealTimeBus> requestCarRealTimeInfo(ConnectingLine line, BootstrapService service) {
        BusRealTimeProvider.RealTimeInterfaceType type = BusRealTimeProvider.getInstance().getInterfaceByCarType(line.getType());
        if (type == null) {
            return null;
        }
        long cityId = GalbevioSettings.getCurrentCityId();
        List<RealTimeBus> buses = null;
        switch (type) {
            case ICT:
                GalbevioRealTimeResponse ict = service.getRealTimeBusesICT(cityId, line.getId(), line.getDirection(),
                        line.getStation_index(), GalbevioUtils.getIdentification());
                buses = ict == null ? null : ict.getInfo();
                break;
            case SHB:
                SHBResponse shb = service.getRealTimeBusesSHB(cityId, line.getId(), line.getDirection(), line.getStation_index());
                buses = shb == null ? null : shb.getCars();
                break;
            case XXG:
                XXGResponse xxg = service.getRealTimeBusesXXG(cityId, line.getId(), line.getDirection(), line.getStation_index());
                buses = xxg == null ? null : xxg.getCars();
                break;
        }
        if (buses != null) {
            buses = new ArrayList<>(buses);
            for (RealTimeBus bus : buses) {
                bus.cleanData();
                bus.setSourceType(type);
            }
            Collections.sort(buses);
        }
        line.setRealTimeBuses(buses);
        return buses;
    }

    /**
     * Fills in the stop count, distance and time of the buses that lack them from their position
     * on the line's station list: the bus is at its nearest station, and runs along the stations
     * to the line's own station at an average speed. Buses past that station are left as they are.
     */
    public static void calculateCarRealTimeInfo(List<RealTimeBus> buses, BusLineInfo busLineInfo, ConnectingLine line, GalbevioCity city) {
        if (buses == null || busLineInfo == null || line == null || GalbevioUtils.isEmpty(busLineInfo.getStation_list())) {
            return;
        }
        List<BusLineInfo.Station> stations = busLineInfo.getStation_list();
        int target = Math.min(line.getStation_index(), stations.size()) - 1;
        if (target < 0) {
            return;
        }
        for (RealTimeBus bus : buses) {
            if (!bus.hasLocation() || (bus.hasTime() && bus.hasDistance() && bus.hasStopDistance())) {
                continue;
            }
            LatLng position = bus.getLocation().toLatLng();
            int nearest = 0;
            double metres = Double.MAX_VALUE;
            for (int i = 0; i <= target; i++) {
                double d = DistanceUtil.getDistance(position, toLatLng(stations.get(i)));
                if (d < metres) {
                    metres = d;
                    nearest = i;
                }
            }
            for (int i = nearest; i < target; i++) {
                metres += DistanceUtil.getDistance(toLatLng(stations.get(i)), toLatLng(stations.get(i + 1)));
            }
            if (!bus.hasStopDistance()) {
                bus.setStopdis(String.valueOf(target - nearest));
            }
            if (!bus.hasDistance()) {
                bus.setDistance(String.valueOf(Math.round(metres)));
            }
            if (!bus.hasTime()) {
                bus.setTime(String.valueOf(Math.round(metres / AVERAGE_BUS_SPEED)));
            }
        }
    }

    private static LatLng toLatLng(BusLineInfo.Station station) {
        return new LatLng(station.getLatitude(), station.getLongitude());
    }

    public void clearCache() {
        cachedLines.clear();
        loadStatus.clear();
    }

    /**
     * Groups the lines of the stations by line name, in station order (the server sends the
     * nearest station first). Each group keeps the first line seen in each direction, at most
     * MAX_COUNT_IN_ONE_LINE, and every line scores higher the nearer its station is.
     */
    public Map<String, SelectableList<ConnectingLine>> processLine(List<GalbevioBusStation> stations) {
        Map<String, SelectableList<ConnectingLine>> lines = new LinkedHashMap<>();
        if (stations == null) {
            return lines;
        }
        int score = stations.size();
        for (GalbevioBusStation station : stations) {
            if (station.getConnecting_lines() != null) {
                for (ConnectingLine line : station.getConnecting_lines()) {
                    if (line == null || line.getName() == null) {
                        continue;
                    }
                    line.setStation(station);
                    line.setCompareScore(score);
                    SelectableList<ConnectingLine> group = lines.get(line.getName());
                    if (group == null) {
                        group = new SelectableList<>();
                        lines.put(line.getName(), group);
                    }
                    if (group.size() < GalbevioSettings.MAX_COUNT_IN_ONE_LINE && !hasDirection(group, line.getDirection())) {
                        group.add(line);
                    }
                }
            }
            score--;
        }
        return lines;
    }

    private static boolean hasDirection(List<ConnectingLine> group, int direction) {
        for (ConnectingLine line : group) {
            if (line.getDirection() == direction) {
                return true;
            }
        }
        return false;
    }

    /**
     * The lines that have a real-time interface and are not loading now.
     */
    public List<ConnectingLine> getCarsNeedRealTimeInfo(List<ConnectingLine> lines) {
        List<ConnectingLine> result = new ArrayList<>();
        for (ConnectingLine line : lines) {
            if (hasRealTimeInfo(line) && getRealTimeLoadStatus(line) != LoadingStatus.LOADING) {
                result.add(line);
            }
        }
        return result;
    }

    public boolean hasRealTimeInfo(ConnectingLine line) {
        return line != null && line.getType() != null
                && BusRealTimeProvider.getInstance().getInterfaceByCarType(line.getType()) != null;
    }

    public void setRealTimeLoadStatus(ConnectingLine line, LoadingStatus status) {
        loadStatus.put(line.getUniqueKey(), status);
    }

    public LoadingStatus getRealTimeLoadStatus(ConnectingLine line) {
        LoadingStatus status = loadStatus.get(line.getUniqueKey());
        return status == null ? LoadingStatus.NOT_START : status;
    }

    /**
     * Keeps a copy of the line with a copy of its current bus list.
     */
    public void cacheRealTimeBuses(ConnectingLine line) {
        ConnectingLine copy = ConnectingLine.from(line);
        if (line.getRealTimeBuses() != null) {
            copy.setRealTimeBuses(new ArrayList<>(line.getRealTimeBuses()));
        }
        cachedLines.put(line.getUniqueKey(), copy);
    }

    public ConnectingLine getCachedRealTimeBuses(ConnectingLine line) {
        return cachedLines.get(line.getUniqueKey());
    }

    public boolean isBus(String type) {
        return type != null && type.startsWith("公交");
    }

    public boolean isMetro(String type) {
        return type != null && (type.contains("地铁") || type.contains("轨交"));
    }

    public boolean isMetro(ConnectingLine line) {
        return line != null && isMetro(line.getType());
    }

    /**
     * Asks the home page, through its receiver, to fetch this one line's real-time buses.
     */
    public void sendFetchLineBroadcast(ConnectingLine line) {
        Intent intent = new Intent(GalbevioSettings.FETCH_ONE_LINE_ACTION);
        intent.putExtra(GalbevioSettings.FETCH_ONE_LINE_TAG, line);
        BootstrapApplication.getInstance().sendBroadcast(intent);
    }
}
