/*
 * Keeps fastChatFragment's height in step with a slide drawer. While the drawer scrolls, the
 * fragment takes the reported top offset as its height. When the drawer settles, the fragment gets
 * either -1 or a height derived from screenHeight and the ratio passed to the constructor.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ui.view.DrawerListener;
import cn.com.rallato.ui.view.SlidePosition;

class AlignmentListener implements DrawerListener {
    final MainActivity1 activity;
    private final float ratio;

    AlignmentListener(MainActivity1 activity, float ratio) {
        this.activity = activity;
        this.ratio = ratio;
    }

    @Override
    public void onScroll(int top) {
        activity.fastChatFragment.setHeight(top);
    }

    @Override
    public void onOpened(SlidePosition state) {
        // Only Center is handled on open; any other state leaves the height unchanged.
        switch (state) {
            case Center:
                activity.fastChatFragment.setHeight(-1);
                break;
        }
    }

    @Override
    public void onClosed(SlidePosition state) {
        switch (state) {
            case Top:
                activity.fastChatFragment.setHeight(-1);
                break;
            case Center:
                // Example: screenHeight 1920 and ratio 0.25 give (int) (1920 × 0.75) = 1440;
                // states other than Top and Center do nothing.
                activity.fastChatFragment.setHeight((int) (activity.screenHeight * (1 - ratio)));
                break;
        }
    }
}
