package com.galbevio.ykt.entity;

import com.galbevio.ykt.model.CarManager;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

/**
 * One line, in one direction, passing a station. The JSON fields come from the server; station,
 * busLineInfo and realTimeBuses are filled in by the app.
 */
public class ConnectingLine implements Serializable, Scoreable {

    public static final String NOT_RUNNING = "未运营";

    long id;
    String name;
    String terminal;
    String start_time;
    String end_time;
    /** -1 until a direction is known: a line opened from search gets one page per direction. */
    int direction = -1;
    int station_index;
    String departure;
    String next_stop;
    String type;

    /** Set by CarManager.processLine; the server does not send it. */
    GalbevioBusStation station;
    BusLineInfo busLineInfo;
    List<RealTimeBus> realTimeBuses;
    /** Higher for a nearer station; set by CarManager.processLine. */
    transient int compareScore;

    /**
     * Copies the line's own fields and station, but not its route or real-time buses, which
     * belong to one direction.
     */
    public static ConnectingLine from(ConnectingLine origin) {
        ConnectingLine line = new ConnectingLine();
        line.id = origin.id;
        line.name = origin.name;
        line.terminal = origin.terminal;
        line.start_time = origin.start_time;
        line.end_time = origin.end_time;
        line.direction = origin.direction;
        line.station_index = origin.station_index;
        line.departure = origin.departure;
        line.next_stop = origin.next_stop;
        line.type = origin.type;
        line.station = origin.station;
        line.compareScore = origin.compareScore;
        return line;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getStation_index() {
        return station_index;
    }

    public String getDeparture() {
        return departure;
    }

    public String getNext_stop() {
        return next_stop;
    }

    /** The line's own type, or, for a line opened from search, the type of its fetched detail. */
    public String getType() {
        return type == null && busLineInfo != null ? busLineInfo.getType() : type;
    }

    public GalbevioBusStation getStation() {
        return station;
    }

    public void setStation(GalbevioBusStation station) {
        this.station = station;
    }

    public BusLineInfo getBusLineInfo() {
        return busLineInfo;
    }

    public void setBusLineInfo(BusLineInfo busLineInfo) {
        this.busLineInfo = busLineInfo;
    }

    public List<RealTimeBus> getRealTimeBuses() {
        return realTimeBuses;
    }

    public void setRealTimeBuses(List<RealTimeBus> realTimeBuses) {
        this.realTimeBuses = realTimeBuses;
    }

    public void setCompareScore(int compareScore) {
        this.compareScore = compareScore;
    }

    @Override
    public int getCompareScore() {
        return compareScore;
    }

    public String getCurrentStationName() {
        return station == null ? null : station.getName();
    }

    /**
     * Identifies the line, its direction and its station, e.g. "12_0_市府大道".
     */
    public String getUniqueKey() {
        return id + "_" + direction + "_" + getCurrentStationName();
    }

    /**
     * True between the start and end time ("06:30" or "0630"), across midnight when the end is
     * earlier than the start, and whenever either time is missing or unreadable.
     */
    public boolean isRunning() {
        int start = minutesOfDay(start_time);
        int end = minutesOfDay(end_time);
        if (start < 0 || end < 0) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minutes >= start && minutes <= end : minutes >= start || minutes <= end;
    }

    private static int minutesOfDay(String time) {
        String formatted = CarManager.formatTimeString(time);
        if (formatted == null || !formatted.matches("\\d{1,2}:\\d{2}")) {
            return -1;
        }
        String[] parts = formatted.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
