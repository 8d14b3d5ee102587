/*
 * Checks the bus-line logic of CarManager and the entities it uses: grouping the lines at nearby
 * stations by line name, the display text and sort order of real-time buses, picking one direction
 * out of a line result, and fetching real-time buses through every real-time interface type. The
 * first three tests build their input with Gson from lenient JSON and need no network. The last
 * goes through the app's own BootstrapService, read from a freshly created LoginActivity, and
 * changes the shared BusRealTimeProvider, which it restores at the end.
 */
package com.galbevio.ykt.model;

import com.galbevio.ykt.AppTestBase;
import com.galbevio.ykt.core.BootstrapService;
import com.galbevio.ykt.entity.BusLineInfo;
import com.galbevio.ykt.entity.BusLineResult;
import com.galbevio.ykt.entity.ConnectingLine;
import com.galbevio.ykt.entity.GalbevioBusStation;
import com.galbevio.ykt.entity.RealTimeBus;
import com.galbevio.ykt.ui.BootstrapActivity;
import com.galbevio.ykt.ui.LoginActivity;
import com.galbevio.ykt.util.SelectableList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CarManagerTest extends AppTestBase {

    @Test
    public void stationsGroupIntoLinesWithTheNearestStopOfEachDirection() {
        List<GalbevioBusStation> stations = new Gson().fromJson("[{name: 'A', connecting_lines: ["
                + "{id: 1, name: '1路', direction: 0}, {id: 1, name: '1路', direction: 1}, {id: 2, name: '2路', direction: 0},"
                + " {id: 9, direction: 0}]},"
                + "{name: 'B', connecting_lines: [{id: 1, name: '1路', direction: 0}, {id: 2, name: '2路', direction: 1},"
                + " {id: 3, name: '3路', direction: 1}]}]", new TypeToken<List<GalbevioBusStation>>() { }.getType());
        // The expected string traced from the input: the nameless id 9 line is dropped. 1路
        // direction 0, listed at both A and B, keeps only its A stop, while direction 1 is a
        // separate entry. Lines at A score 2 and lines at B score 1, so 2路 gives A0/2 and B1/1.
        Map<String, SelectableList<ConnectingLine>> lines = CarManager.getInstance().processLine(stations);
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, SelectableList<ConnectingLine>> group : lines.entrySet()) {
            out.append(group.getKey()).append(':');
            for (ConnectingLine line : group.getValue()) {
                out.append(' ').append(line.getCurrentStationName()).append(line.getDirection()).append('/').append(line.getCompareScore());
            }
            out.append("; ");
        }
        assertEquals("1路: A0/2 A1/2; 2路: A0/2 B1/1; 3路: B1/1; ", out.toString());
    }

    @Test
    public void busesShowStopsOrComingAndSortByTimeThenDistanceThenStops() {
        // Each bus is built from time, distance and stop count as strings. A time of 59 or zero
        // stops shows as coming, and a bus with no stop count shows a dash for stops.
        assertEquals("3站", bus(null, null, "3").getDisplay("stop"));
        assertEquals("即将到站", bus("59", null, "3").getDisplay("stop"));
        assertEquals("即将到站", bus(null, null, "0").getDisplay("stop"));
        assertEquals("-", bus("300", "800", null).getDisplay("stop"));
        // In a spec like time&stop,distance the first part that has data wins. Time 61 with 3
        // stops gives 2 minutes 3 stops. With no time, the whole time&stop part is skipped even
        // though stops are set, and the 800 m distance shows.
        assertEquals("2分钟3站", bus("61", "800", "3").calculateDisplay("time&stop,distance"));
        assertEquals("800米", bus(null, "800", "3").calculateDisplay("time&stop,distance"));
        // The strings null and -1 carry no data; after cleanData none of time, stop or distance
        // has any, so the display is a dash.
        RealTimeBus cleaned = bus("null", "-1", "-1");
        cleaned.cleanData();
        assertEquals("-", cleaned.calculateDisplay("time,stop,distance"));

        List<RealTimeBus> buses = new ArrayList<>(Arrays.asList(bus(null, null, "2"), bus(null, "500", null),
                bus("300", null, null), bus(null, "200", "9"), bus("120", "900", "4")));
        Collections.sort(buses);
        List<String> order = new ArrayList<>();
        for (RealTimeBus bus : buses) {
            order.add(bus.getTime() + "/" + bus.getDistance() + "/" + bus.getStopdis());
        }
        // Buses with a time come first, ordered by time; then those with only a distance, ordered
        // by distance; then the one with only stops.
        assertEquals("[120/900/4, 300/null/null, null/200/9, null/500/null, null/null/2]", order.toString());
    }

    @Test
    public void aLineResultGivesOneDirectionWithItsTimesFormatted() {
        BusLineResult result = new Gson().fromJson("{id: 7, type: '公交', info: {departure_start_time: '0630',"
                + " arrival_end_time: '22:10'}, station_list: {'0': [{stop_name: 'A'}, {stop_name: 'B'}],"
                + " '1': [{stop_name: 'B'}, {stop_name: 'A'}]}, route_list: {'0': [], '1': [{latitude: 1}]},"
                + " real_time: {'0': 'ICT', '1': 'SHB'}}", BusLineResult.class);
        // Direction 1 picks the '1' entries of station_list, route_list (as the step list) and
        // real_time. The time 0630 becomes 06:30 while 22:10 keeps its form.
        BusLineInfo info = result.toBusLineInfo(1);
        assertEquals("B", info.getStation_list().get(0).stop_name);
        assertEquals(1, info.getStep_list().size());
        assertEquals("SHB", info.getReal_time());
        assertEquals("7", info.getId());
        assertEquals("公交", info.getType());
        assertEquals(BusLineInfo.SourceType.Galbevio, info.getSourceType());
        assertEquals("06:30", info.getDeparture_start_time());
        assertEquals("22:10", info.getArrival_end_time());
        // the shared info keeps its own values
        assertEquals("0630", result.getInfo().getDeparture_start_time());
        assertNull(result.getInfo().getStation_list());
    }

    @Test
    public void eachRealTimeInterfaceReadsTheBusesOfItsFormat() throws Exception {
        BootstrapService service = service();
        // 101路 at 椒江客运总站 towards 椒江二桥: a bus is always on its way
        ConnectingLine line = new Gson().fromJson("{id: 1101, name: '101路', type: '公交', direction: 0, station_index: 4}",
                ConnectingLine.class);
        try {
            // For each interface type the buses come back sorted by time, at most 3 stops away and
            // also stored on the line.
            for (BusRealTimeProvider.RealTimeInterfaceType type : BusRealTimeProvider.RealTimeInterfaceType.values()) {
                BusRealTimeProvider.getInstance().setInterface("公交", type);
                List<RealTimeBus> buses = CarManager.requestCarRealTimeInfo(line, service);
                assertFalse(type.name(), buses.isEmpty());
                assertEquals(buses, line.getRealTimeBuses());
                double last = -1;
                for (RealTimeBus bus : buses) {
                    assertEquals(type, bus.getSourceType());
                    assertTrue(type + " " + bus, Double.parseDouble(bus.getTime()) >= last
                            && Integer.parseInt(bus.getStopdis()) <= 3 && Integer.parseInt(bus.getDistance()) >= 0);
                    last = Double.parseDouble(bus.getTime());
                }
            }
        } finally {
            // The provider is shared through getInstance(), so the bus type is set back to ICT
            // even when an assertion fails, and later tests do not inherit the loop's last type.
            BusRealTimeProvider.getInstance().setInterface("公交", BusRealTimeProvider.RealTimeInterfaceType.ICT);
        }
    }

    private static RealTimeBus bus(String time, String distance, String stopdis) {
        RealTimeBus bus = new RealTimeBus();
        bus.setTime(time);
        bus.setDistance(distance);
        bus.setStopdis(stopdis);
        return bus;
    }

    /** The app's own service, as its screens get it. */
    private static BootstrapService service() throws Exception {
        // bootstrapService is private to BootstrapActivity, so it is read by reflection; create()
        // runs onCreate without bringing the screen further.
        Field field = BootstrapActivity.class.getDeclaredField("bootstrapService");
        field.setAccessible(true);
        return (BootstrapService) field.get(Robolectric.buildActivity(LoginActivity.class).create().get());
    }
}
