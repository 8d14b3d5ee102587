// Stand-in for the Baidu Map SDK (a renderer, not to be had here): a popup view at a map point, not drawn.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public final class InfoWindow {

    public InfoWindow(View view, LatLng position, int yOffset) {
    }
}
