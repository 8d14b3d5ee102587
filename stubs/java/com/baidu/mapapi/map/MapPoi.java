// Stand-in for the Baidu Map SDK (a renderer, not to be had here): a point of interest of the base map; this map has none.
package com.baidu.mapapi.map;

public final class MapPoi {
}
