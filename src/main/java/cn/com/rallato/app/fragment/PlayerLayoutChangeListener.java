/*
 * Switches the player between its small and full map layouts whenever the watched view's top edge
 * moves.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

import cn.com.rallato.app.activity.MainActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

class PlayerLayoutChangeListener implements View.OnLayoutChangeListener {
    private final BaiduMap map;
    final PlayerFragment fragment;

    PlayerLayoutChangeListener(PlayerFragment fragment, BaiduMap map) {
        this.fragment = fragment;
        this.map = map;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // 顶部位置变化时，移动地图使标记点居中
        if (oldTop != top) {
            // A view counts as small when it is shorter than the screen width; e.g. with a screen
            // 1080 wide, a view 600 tall is small and one 1200 tall is not.
            boolean isSmall = bottom - top < MainActivity.screenWidth;
            fragment.mapView.showZoomControls(!isSmall);
            fragment.uiSettings.setScrollGesturesEnabled(!isSmall);

            // The small layout disables zooming and scrolling, shows the round video view and
            // plays the video if it is idle; the large layout pauses and hides it.
            if (isSmall) {
                fragment.roundVideoView.setVisibility(View.VISIBLE);
                if ((fragment.currentPath != "") && !fragment.videoView.isPlaying()) {
                    //小窗口视频播放
                    fragment.videoView.start();
                }
            } else {
                fragment.videoView.pause();
                fragment.roundVideoView.setVisibility(View.GONE);
            }
            // In both layouts the map recenters on the marker over 200 ms.
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(fragment.marker.getPosition()), 200);
        }
    }
}
