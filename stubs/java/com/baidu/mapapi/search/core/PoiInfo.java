// Stand-in for the Baidu Search SDK (a server with map data no package has): one place found.
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public POITYPE type;
    public String uid;

    public enum POITYPE {
        BUS_LINE,
        SUBWAY_LINE
    }
}
