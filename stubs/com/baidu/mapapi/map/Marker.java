// Stand-in for the Baidu map SDK's marker: an icon at a position on its map, with the app's
// extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * The options' zIndex is dropped here, whereas the SDK's marker keeps its stacking order.
 */
public class Marker {

    private final BaiduMap map;
    private BitmapDescriptor icon;
    private LatLng position;
    private Bundle extraInfo;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.icon = options.icon;
        this.position = options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
