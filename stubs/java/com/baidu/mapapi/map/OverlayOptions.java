// Stand-in for the Baidu Map SDK (a renderer, not to be had here): what to add to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
