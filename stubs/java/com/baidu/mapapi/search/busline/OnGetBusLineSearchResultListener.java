// Stand-in for the Baidu Search SDK (a server with map data no package has): receives bus line search answers.
package com.baidu.mapapi.search.busline;

public interface OnGetBusLineSearchResultListener {
    void onGetBusLineResult(BusLineResult result);
}
