/*
 * Ties the vertical scroll offset t to the home fragment's position, the rotation of moreButton
 * and one-time page hints. Each hint image appears at most once, tracked by bits in pageFlags. At
 * full scroll (t equal to screenWidth), bit 2 or 4 is used for homeFragment position 0 or 1. Near
 * the top (t under 5), bit 1 or 8 is used.
 */
package cn.com.rallato.app.activity;

import android.view.View;

import cn.com.rallato.app.R;
import cn.com.rallato.ui.view.OnScrollChangedListener;

// 滚动监听: 旋转与页面指示切换
class ScrollChangeListener implements OnScrollChangedListener {
    final MainActivity activity;

    ScrollChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Example: screenHeight 1920, screenWidth 1080 and t 0 give 840. Any t above 0 passes -1
        // to the fragment instead.
        int position = activity.screenHeight - activity.screenWidth + t;
        activity.homeFragment.setPosition(t > 0 ? -1 : position);

        // The division is done in integers before converting to float: t 540 on width 1080 gives
        // 90 degrees, and t 1080 gives 180.
        float rotation = t * 180 / activity.screenWidth;
        activity.moreButton.setRotation(rotation);
        if (activity.showPageIndicator) {
            int nextIndex = activity.homeFragment.getPosition();
            if (t == activity.screenWidth) {
                activity.pageIndicator.getLayoutParams().height = position;
                if ((activity.pageFlags & 2) == 0 && nextIndex == 0) {
                    activity.pageIndicator.setImageResource(R.drawable.page_3);
                    activity.pageIndicator.setVisibility(View.VISIBLE);
                    activity.pageFlags |= 2;
                } else if ((activity.pageFlags & 4) == 0 && nextIndex == 1) {
                    activity.pageIndicator.setImageResource(R.drawable.page_5);
                    activity.pageIndicator.setVisibility(View.VISIBLE);
                    activity.pageFlags |= 4;
                }
            } else if (t < 5) {
                // Near the top, the indicator returns to the fixed indicatorHeight instead of the
                // computed position.
                activity.pageIndicator.getLayoutParams().height = activity.indicatorHeight;
                if ((activity.pageFlags & 1) == 0 && nextIndex == 0) {
                    activity.pageIndicator.setImageResource(R.drawable.page_2);
                    activity.pageIndicator.setVisibility(View.VISIBLE);
                    activity.pageFlags |= 1;
                } else if ((activity.pageFlags & 8) == 0 && nextIndex == 1) {
                    activity.pageIndicator.setImageResource(R.drawable.page_4);
                    activity.pageIndicator.setVisibility(View.VISIBLE);
                    activity.pageFlags |= 8;
                }
            }
        }
    }
}
