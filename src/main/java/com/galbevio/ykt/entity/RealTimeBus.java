/*
 * Models one vehicle's real-time arrival entry. Simple XML fills it from a car element (distance,
 * terminal, time, an optional vehicle, and stopdis), and callers set the position, speed, source
 * and line through accessors. The three arrival measures are kept as strings. hasTime treats null,
 * "Nodata" and "-1" as absent, while hasDistance and hasStopDistance treat null, empty and "-1" as
 * absent. cleanData turns "null" and "-1" into real nulls. compareTo sorts on time first, then
 * distance, then stopdis. calculateDisplay turns the measures into a label chosen by a format
 * string of comma-separated alternatives joined with ampersands, and getDisplay caches each label
 * by its format.
 */
package com.galbevio.ykt.entity;

import android.text.TextUtils;

import com.galbevio.ykt.BootstrapApplication;
import com.galbevio.ykt.R;
import com.galbevio.ykt.core.Location;
import com.galbevio.ykt.model.BusRealTimeProvider;
import com.galbevio.ykt.util.ValidationUtils;
import com.galbevio.ykt.util.GalbevioUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import timber.log.Timber;

@Root(name = "car")
public class RealTimeBus implements Comparable<RealTimeBus>, Serializable{

    /**
     * Sentinel for a missing measure: the has* checks and cleanData both treat it as absent.
     */
    private static final String EMPTY_VALUE = "-1";
    /**
     * The literal text "null"; only cleanData checks for it.
     */
    private static final String NULL_VALUE = "null";
    /**
     * Only hasTime checks for this value, so a distance or stopdis holding it still counts as
     * present.
     */
    public static final String NO_DATA = "Nodata";

    /**
     * These unit labels are read from app resources once, when the class loads. The application
     * instance must therefore exist before RealTimeBus is first used, and a later language change
     * is not picked up.
     */
    private static final String MI = BootstrapApplication.getInstance().getString(R.string.meter);
    private static final String MINUTE = BootstrapApplication.getInstance().getString(R.string
            .minute);

    private static final String ZHAN = BootstrapApplication.getInstance().getString(R.string.zhan);

    private static final String COMMING = BootstrapApplication.getInstance().getString(R.string
            .bus_is_comming);

    private String display;

    /**
     * Holds a position plus the indices of the neighbouring stops, where -1 means unknown.
     * getLocation prefers this position over the latitude and longitude fields.
     */
    @Deprecated
    public static class CarRealTimeInfo implements Serializable {
        /**
         * 位置
         */
        Location location;
        /**
         * 上一站的索引
         */
        int preStopIndex = -1;
        /**
         * 下一站的索引
         */
        int nextStopIndex = -1;

        String stopdis;

        String distance;

        String time;

        /**
         * Resets every field to its constructed state: references become null and both indices
         * become -1.
         */
        public void clear() {
            location = null;
            preStopIndex = -1;
            nextStopIndex = -1;
            stopdis = null;
            distance = null;
            time = null;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public int getPreStopIndex() {
            return preStopIndex;
        }

        public void setPreStopIndex(int preStopIndex) {
            this.preStopIndex = preStopIndex;
        }

        public int getNextStopIndex() {
            return nextStopIndex;
        }

        public void setNextStopIndex(int nextStopIndex) {
            this.nextStopIndex = nextStopIndex;
        }

        public String getStopdis() {
            return stopdis;
        }

        public void setStopdis(String stopdis) {
            this.stopdis = stopdis;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Simple XML requires an annotated element unless it is marked otherwise. A car element
     * without distance, terminal, time or stopdis therefore fails to parse; only vehicle may be
     * absent.
     */
    @Element(name = "distance")
    String distance;

    @Element(name = "terminal")
    String terminal;

    @Element(name = "time")
    String time;

    @Element(name = "vehicle", required = false)
    String vehicle;

    @Element(name = "stopdis")
    String stopdis;

    /**
     * The remaining fields carry no XML annotation, so the parser doesn't fill them; callers set
     * them through the accessors.
     */
    String plate;

    /**
     * Boxed so that null can mean unknown; hasLocation and getLocation rely on this. The setters
     * take primitives, so a coordinate can't be set back to null once it has been set.
     */
    Double latitude;
    Double longitude;
    double velocity;

    /**
     * Created for each instance because getLocation dereferences it without a null check, so it
     * must not be replaced with null.
     */
    CarRealTimeInfo realTimeInfo = new CarRealTimeInfo();

    BusRealTimeProvider.RealTimeInterfaceType sourceType;

    ConnectingLine line;

    /**
     * Falls back to the plate when no terminal was parsed; the result is still null if neither is
     * set.
     */
    public String getTerminal() {
        return terminal == null ? getPlate() : terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getStopdis() {
        return stopdis;
    }

    public void setStopdis(String stopdis) {
        this.stopdis = stopdis;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public CarRealTimeInfo getRealTimeInfo() {
        return realTimeInfo;
    }

    public void setRealTimeInfo(CarRealTimeInfo realTimeInfo) {
        this.realTimeInfo = realTimeInfo;
    }

    public BusRealTimeProvider.RealTimeInterfaceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(BusRealTimeProvider.RealTimeInterfaceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getVelocity() {
        return velocity;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    @Override
    public String toString() {
        return "terminal:" + terminal + " @distance:" + distance + " @time:" + time + " @stopdis:" +
                 stopdis + " @vehicle:" + vehicle;
    }

    /**
     * Uses the first measure, in the order time, distance, stopdis, for which at least one side is
     * numeric; the later measures are then ignored. Time and distance are tested with isDouble and
     * stopdis with isInteger. A numeric value sorts before a non-numeric one, and two numeric
     * values compare by value. For example, times "120" and "Nodata" give -1, and when neither
     * time is numeric, distances "300" and "150" give 1. The result is 0 when another is null or
     * when neither side has a numeric measure.
     */
    @Override
    public int compareTo(RealTimeBus another) {
        int i = 0;
        if (another != null) {
            try {
                //使用time比较
                if (ValidationUtils.isDouble(this.getTime()) || ValidationUtils.isDouble(another
                        .getTime())) {
                    if (ValidationUtils.isDouble(this.getTime()) && !ValidationUtils.isDouble
                            (another.getTime())) {
                        i = -1;
                    } else if (!ValidationUtils.isDouble(this.getTime()) && ValidationUtils
                            .isDouble(another.getTime())) {
                        i = 1;
                    } else {
                        Double anotherTime = Double.valueOf(another.getTime());
                        Double thisTime = Double.valueOf(this.getTime());
                        i = thisTime.compareTo(anotherTime);
                    }
                } else if (ValidationUtils.isDouble(this.getDistance()) || ValidationUtils
                        .isDouble(another.getDistance())) {
                    //使用distance比较
                    if (ValidationUtils.isDouble(this.getDistance()) && !ValidationUtils
                            .isDouble(another.getDistance())) {
                        i = -1;
                    } else if (!ValidationUtils.isDouble(this.getDistance()) && ValidationUtils
                            .isDouble(another.getDistance())) {
                        i = 1;
                    } else {
                        Double anotherDistance = Double.valueOf(another.getDistance());
                        Double thisDistance = Double.valueOf(this.getDistance());
                        i = thisDistance.compareTo(anotherDistance);
                    }
                } else if (ValidationUtils.isInteger(this.getStopdis()) || ValidationUtils
                        .isInteger(another.getStopdis())) {
                    //使用stopdis比较
                    if (ValidationUtils.isInteger(this.getStopdis()) && !ValidationUtils
                            .isInteger(another.getStopdis())) {
                        i = -1;
                    } else if (!ValidationUtils.isInteger(this.getStopdis()) && ValidationUtils
                            .isInteger(another.getStopdis())) {
                        i = 1;
                    } else {
                        Integer anotherStopdis = Integer.valueOf(another.getStopdis());
                        Integer thisStopdis = Integer.valueOf(this.getStopdis());
                        i = thisStopdis.compareTo(anotherStopdis);
                    }
                }
            } catch (NumberFormatException e) {
                // A parse failure is only logged and leaves i at 0, so the pair compares as equal.
                Timber.e(e, "NumberFormatException when sort");
            }
        }
        return i;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Labels from calculateDisplay, keyed by format string. The cache is never cleared, so
     * changing time, distance or stopdis after a label is cached leaves that format's old text in
     * place.
     */
    private HashMap<String, String> displayMap = new HashMap<>();

    /**
     * 传入一个时间格式，根据格式返回相应的时间，结果按格式缓存
     */
    public String getDisplay(String timeFormat) {
        if (!displayMap.containsKey(timeFormat)) {
            displayMap.put(timeFormat, calculateDisplay(timeFormat));
        }
        return displayMap.get(timeFormat);
    }

    public ConnectingLine getLine() {
        return line;
    }

    public void setLine(ConnectingLine line) {
        this.line = line;
    }

    /**
     * Works in two stages. First, an arrival check returns the arriving label regardless of the
     * format. Otherwise it tries each alternative from the format in order and keeps the first one
     * whose every piece is available. Example: time "150", no stopdis, distance "300", format
     * "time&stop,distance": the first alternative appends "3" and the minute label, then finds
     * stopdis missing and discards that text. The second alternative yields "300" followed by the
     * meter label.
     */
    public String calculateDisplay(String timeFormat) {
        String time = getTime();
        Integer timeInt;

        boolean hasTime = hasTime();
        boolean hasStopDis = hasStopDistance();
        boolean hasDistance = hasDistance();

        List<List<CarTimeType>> carTimeTypes = new ArrayList<List<CarTimeType>>();
        // The format is parsed again on every call. If timeFormatToList adds nothing, the result
        // is "-" unless the bus counts as arriving.
        timeFormatToList(timeFormat, carTimeTypes);

        StringBuffer display = new StringBuffer();

        // 首先判断如果是可以转换为时间的，则如果不超过1分钟，则描述为即将到站
        if (hasTime && ValidationUtils.isDouble(time)) {
            // A numeric time under 60 seconds counts as arriving; intValue truncates, so "59.9"
            // becomes 59 and 0 minutes. Negative values down to -59 also give 0 minutes.
            timeInt = Double.valueOf
                    (time).intValue();
            int timeInMinute = timeInt / 60;
            if(timeInMinute == 0)   {
                return COMMING;
            }
        }
        // Only the exact text "0" matches here; "00" or "0.0" go through the format instead.
        if (hasStopDis && "0".equals(getStopdis()))    {
            return COMMING;
        }

        // Each alternative starts with an empty buffer, and the first one that leaves text in it
        // ends the loop.
        for(List<CarTimeType> carTimeTypeList : carTimeTypes){
            if (display.length() > 0) {
                // 如果已经有了一种可以解析的，则直接跳出
                break;
            }
            for (CarTimeType carTimeType : carTimeTypeList) {
                if (carTimeType == CarTimeType.Time) {
                    if (hasTime) {
                        // Integer seconds round up to whole minutes: "61" gives 2 and "120" gives
                        // 2. Time text that isInteger rejects is appended unchanged, with no unit.
                        if (ValidationUtils.isInteger(time)) {
                            timeInt = Integer.valueOf(time);
                            int timeInMinute = timeInt / 60;
                            if (timeInt % 60 > 0) {
                                // 不足要多加一分钟
                                timeInMinute++;
                            }
                            display.append(timeInMinute);
                            display.append(MINUTE);
                        } else {
                            display.append(time);
                        }
                    } else {
                        // A missing piece throws away this alternative's text, including pieces
                        // already appended, and moves on to the next alternative.
                        display.setLength(0);
                        break;
                    }
                } else if (carTimeType == CarTimeType.StopDis) {
                    if (hasStopDis) {
                        display.append(getStopdis());
                        display.append(ZHAN);
                    } else {
                        display.setLength(0);
                        break;
                    }
                } else if (carTimeType == CarTimeType.Distance) {
                    if (hasDistance) {
                        display.append(getDistance());
                        display.append(MI);
                    } else {
                        display.setLength(0);
                        break;
                    }
                } else {
                    Timber.e("unexpected value in parse time format in cfg file");
                }
            }
        }

        // No alternative had all of its pieces available, so the label is "-".
        if (display.length() == 0) {
            display.append("-");
        }

        return display.toString();
    }

    /**
     * 解析timeformat中的某个时间描述如A&B，这些串要连在一起，可以解析的才会进入list
     */
    private static void timeFormatToList(String timeFormat, List<List<CarTimeType>> carTimeTypes) {
        // Returns before clearing when GalbevioUtils.isEmpty accepts the format, leaving the
        // caller's list as it was; calculateDisplay always passes a new, empty list.
        if(GalbevioUtils.isEmpty(timeFormat)) {
            return ;
        }

        carTimeTypes.clear();

        List<String> timeSplits = new ArrayList<String>();

        // Commas separate alternatives and ampersands join pieces within one. Only the exact words
        // "time", "stop" and "distance" are recognised, so pieces such as " time" with a space are
        // skipped. Example: "time&stop,distance" gives [[Time, StopDis], [Distance]].
        if(timeFormat.contains(",")) {
            String[] splits = timeFormat.split(",");
            timeSplits.addAll(Arrays.asList(splits));
        } else {
            timeSplits.add(timeFormat);
        }

        for(String timeSplit : timeSplits)    {
            List<String> timePieceList = new ArrayList<String>();
            List<CarTimeType> timePieceEnumList = new ArrayList<CarTimeType>();
            if(timeSplit.contains("&")) {
                String[] timePieceArr = timeSplit.split("&");
                timePieceList.addAll(Arrays.asList(timePieceArr));
            } else {
                timePieceList.add(timeSplit);
            }

            for(String timePiece : timePieceList)   {
                try {
                    if ("time".equals(timePiece)) {
                        timePieceEnumList.add(CarTimeType.Time);
                    } else if ("stop".equals(timePiece)) {
                        timePieceEnumList.add(CarTimeType.StopDis);
                    } else if ("distance".equals(timePiece)) {
                        timePieceEnumList.add(CarTimeType.Distance);
                    }
                } catch (IllegalArgumentException e)    {
                    e.printStackTrace();
                }
            }
            // An alternative with no recognised pieces is still added as an empty list. It appends
            // nothing, so calculateDisplay passes over it.
            carTimeTypes.add(timePieceEnumList);

        }
    }


    /**
     * 判断车辆是否有时间的描述
     */
    public boolean hasTime() {
        // Evaluates to hasValue && !(time is "Nodata" or "-1"). Unlike hasDistance and
        // hasStopDistance, an empty string counts as present here.
        boolean hasValue = getTime() != null;
        return hasValue && ((NO_DATA.equals(getTime()) || EMPTY_VALUE.equals
                (getTime())) ? false : hasValue);
    }

    public boolean hasDistance() {
        return !TextUtils.isEmpty(getDistance()) && !EMPTY_VALUE.equals(getDistance());
    }

    public boolean hasStopDistance() {
        return !TextUtils.isEmpty(getStopdis()) && !EMPTY_VALUE.equals(getStopdis());
    }

    /**
     * Needs both coordinates. getLocation can still return a position through realTimeInfo when
     * this is false.
     */
    public boolean hasLocation() {
        return this.getLatitude() != null && this.getLongitude() != null;
    }

    /**
     * 优先使用realTimeInfo中的位置，没有时用经纬度构造
     */
    public Location getLocation() {
        // Builds a new Location from latitude and longitude only when realTimeInfo has none, and
        // returns null if either coordinate is missing.
        Location location = this.getRealTimeInfo().getLocation();
        if (location == null && this.getLatitude() != null && this.getLongitude() != null) {
            location = new Location(this.getLatitude(), this.getLongitude());
        }
        return location;
    }

    /**
     * The format words map to these values: "stop" to StopDis, "time" to Time, "distance" to
     * Distance.
     */
    public enum CarTimeType {
        StopDis,
        Time,
        Distance
    }

    /**
     * 车辆实时信息的状态
     */
    public static class RealtimeBusStatus {

        public static final int BUS_ARRIVAL_STATUS_UNKNOWN = -1;

        /**
         * 状态正常
         */
        public static final int BUS_ARRIVAL_STATUS_NORMAL = 0;

        /**
         * 该站暂无车辆信息
         */
        public static final int BUS_ARRIVAL_STATUS_NOCAR = 1;

        public static final int BUS_ARRIVAL_STATUS_BREAKDOWN = 3;

        public static final int BUS_ARRIVAL_STATUS_OUTDATED = 4;

    }

    /**
     * Gives whole minutes rounded up, as digits with no unit: "61" gives "2", "60" gives "1" and
     * "0" gives "0". Unlike calculateDisplay, there is no arriving label here. A non-numeric time
     * is returned unchanged when hasTime accepts it, and as "-" otherwise.
     */
    public String getDisplayTime() {
        String time = getTime();
        if (ValidationUtils.isDouble(time)) {
            time = String.valueOf((Double.valueOf(time).intValue() + 59) / 60);
        } else  {
            if (!hasTime()) {
                time = "-";
            }
        }
        return time;
    }

    /**
     * Works in place on time, stopdis and distance, and leaves "Nodata" and empty strings as they
     * are. Labels that getDisplay has already cached are not recomputed.
     */
    public void cleanData() {
        if (NULL_VALUE.equals(time) || EMPTY_VALUE.equals(time)) {
            time = null;
        }
        if (NULL_VALUE.equals(stopdis) || EMPTY_VALUE.equals(stopdis)) {
            stopdis = null;
        }
        if (NULL_VALUE.equals(distance) || EMPTY_VALUE.equals(distance)) {
            distance = null;
        }
    }
}
