// Stand-in for the Baidu Search SDK (a server with map data no package has): a bus line search by uid.
package com.baidu.mapapi.search.busline;

public class BusLineSearchOption {

    public BusLineSearchOption city(String city) {
        return this;
    }

    public BusLineSearchOption uid(String uid) {
        return this;
    }
}
