/*
 * Forwards a double click anywhere on the Baidu map to the player fragment's click handler,
 * passing the view given at construction and ignoring the clicked coordinates.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

class PlayerDoubleClickListener implements BaiduMap.OnMapDoubleClickListener {
    private final View view;
    final PlayerFragment fragment;

    PlayerDoubleClickListener(PlayerFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onMapDoubleClick(LatLng latlng) {
        fragment.onClick(view);
    }

}
