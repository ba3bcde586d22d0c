/*
 * Reacts only when the map layout's bottom edge moves, using the new height to decide the
 * overlays. topView shows while the height is below MainActivity.screenWidth, and the map then
 * animates to selectedStatus, or to defaultStatus when nothing is selected. Otherwise the bubble
 * is faded out and infoView hidden.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

import cn.com.rallato.app.activity.MainActivity;

class LayoutChangeListener implements View.OnLayoutChangeListener {

    private final MapFragment fragment;

    LayoutChangeListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        if (oldBottom != bottom) {
            // Example: top 0 and bottom 800 with a screenWidth of 1080 gives 800 < 1080, so show
            // is true; a bottom of 1920 hides them.
            boolean show = (bottom - top < MainActivity.screenWidth);
            fragment.topView.setVisibility(show ? View.VISIBLE : View.GONE);
            fragment.mapView.showZoomControls(false);
            if (show) {
                if (fragment.selectedStatus != null) {
                    fragment.infoView.setVisibility(View.VISIBLE);
                    fragment.baiduMap.animateMapStatus(fragment.selectedStatus, 200);
                } else if (fragment.defaultStatus != null) {
                    fragment.baiduMap.animateMapStatus(fragment.defaultStatus, 200);
                }
            } else {
                fragment.bubbleView.setAlpha(0f);
                fragment.infoView.setVisibility(View.GONE);
            }
        }
    }
}
