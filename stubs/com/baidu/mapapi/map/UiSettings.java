// Stand-in for the Baidu map SDK's gesture settings: which gestures the map accepts.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean zoomGestures = true;
    private boolean scrollGestures = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }
}
