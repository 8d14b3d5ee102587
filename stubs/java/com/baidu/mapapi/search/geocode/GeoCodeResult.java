// Stand-in for the Baidu geocoder (a server): a forward geocoding answer (never asked for here).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
