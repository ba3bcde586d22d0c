/*
 * On a double click on the map, asks the hosting MainActivity to scroll to the top and makes the
 * info bubble fully transparent. The bubble keeps its place in the layout.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.app.activity.MainActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

class MapDoubleClickListener implements BaiduMap.OnMapDoubleClickListener {

    private final MapFragment fragment;

    MapDoubleClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapDoubleClick(LatLng paramLatLng) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.scrollToTop();
        fragment.bubbleView.setAlpha(0f);
    }
}
