/*
 * Applies each Baidu location fix to the map fragment. It draws the user's own location marker,
 * recenters the map when no target point is set or when there are no markers and no target flag,
 * and stores the fix as the last position and the pending status update. While followLocation is
 * set, the first fix that arrives with the map shown animates the map once; fixes that arrive
 * while the map is hidden may start the city's offline map download. Every fix is then sent to the
 * native SDK and saved to user prefs.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.message.NetListener;
import cn.com.rallato.ii.util.UserPrefs;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class MapLocationListener implements BDLocationListener {
    final MapFragment fragment;

    public MapLocationListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Everything below writes to the map, so a null fix is ignored, and so is any fix that
        // arrives while the fragment has no map view.
        if (location == null || this.fragment.mapView == null) {
            return;
        }

        // Direction is a fixed 100 and does not come from the fix; accuracy is the fix's radius.
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        this.fragment.baiduMap.setMyLocationData(locData);

        // x is longitude and y is latitude; they are cast to float for centerOn and sent as text
        // to the SDK below.
        double mapX = location.getLongitude();
        double mapY = location.getLatitude();

        //如果设置了用户自己选定的位置（例如在地图上选定的坐标）则不使用定位坐标                         
        if (fragment.targetPoint == null
                || (this.fragment.markers.size() < 1 && !this.fragment.hasTarget))
            this.fragment.centerOn((float) mapX, (float) mapY);

        // lastLatLng is static, so every MapFragment instance sees the latest fix.
        MapFragment.lastLatLng = new LatLng(location.getLatitude(),
                location.getLongitude());
        this.fragment.statusUpdate = MapStatusUpdateFactory
                .newLatLng(MapFragment.lastLatLng);
        // The flag is cleared on the first fix that arrives with the map shown, so this animation
        // runs once; a chosen target point takes priority over the fix position.
        if (this.fragment.followLocation
                && this.fragment.mapView.isShown()) {
            this.fragment.followLocation = false;
            this.fragment.baiduMap
                    .animateMapStatus(this.fragment.targetPoint != null ? this.fragment.targetPoint
                    : this.fragment.statusUpdate);
        } else if (this.fragment.followLocation) {
            final String cityCode = location.getCityCode();
            final boolean isWifiConnected = "wifi"
                    .equalsIgnoreCase(NetListener.networkTypeName);

            // The city's offline map downloads only with a city code and wifi. parseInt throws
            // NumberFormatException on a non-numeric code.
            if (cityCode != null && isWifiConnected) {
                this.fragment.offlineMap.start(Integer.parseInt(cityCode));
            }
        }

        ///
        /// 记录用户最后一次的更新位置
        ///
        final String longitude = new StringBuilder(String.valueOf(mapX)).toString();
        // Both are passed in that order, and saved joined as "lon_lat", e.g. "116.4_39.9".
        final String latitude = new StringBuilder(String.valueOf(mapY)).toString();

        //调用底层SDK方法
        IMSDKJni.getInstance().SetMapPoint(longitude, latitude);

        //保存自己的最后坐标点
        UserPrefs.setLocation(new StringBuilder(String.valueOf(longitude)).append("_").append(latitude).toString());
    }

    @Override
    public void onReceivePoi(BDLocation location) {
    }
}
