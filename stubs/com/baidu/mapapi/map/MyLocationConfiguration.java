// Stand-in for the Baidu map SDK's my-location layer settings: how the map follows the user,
// whether a heading shows, and the icon of the user's position.
package com.baidu.mapapi.map;

/**
 * LocationMode lacks the SDK's FOLLOWING and COMPASS modes.
 */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    final LocationMode mode;
    final boolean directionEnabled;
    final BitmapDescriptor icon;

    public MyLocationConfiguration(LocationMode mode, boolean directionEnabled, BitmapDescriptor icon) {
        this.mode = mode;
        this.directionEnabled = directionEnabled;
        this.icon = icon;
    }
}
