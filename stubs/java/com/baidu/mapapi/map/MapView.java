// Stand-in for the Baidu Map SDK (a renderer, not to be had here): a plain view group with a plain
// background that hands its touches to its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

    private static final int BACKGROUND = 0xFFEDEAE2;

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** This map draws no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouch(event, getWidth(), getHeight());
    }
}
