// Stand-in for the Baidu map SDK's MapView: a plain view group holding its map (the markers,
// my-location layer and status the app sets) and the views the app places on it; no tiles are
// drawn, as the SDK's renderer and map data can't be had.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * onResume and onPause are empty here; the SDK's MapView pauses and resumes rendering there.
 */
public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();
    private boolean zoomControls = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
