// Stand-in for the Baidu Map SDK (a renderer, not to be had here): a marker icon, never drawn.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
