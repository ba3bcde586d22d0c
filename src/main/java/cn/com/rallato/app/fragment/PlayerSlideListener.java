/*
 * Maps a slide value onto the player fragment's drag layout and round video view.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.ui.view.OnValueChangedListener;

class PlayerSlideListener implements OnValueChangedListener {
    final PlayerFragment fragment;

    PlayerSlideListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(int value) {
        // A value of zero or below sets the layout height to the screen height plus the value;
        // e.g. -200 gives screenHeight minus 200.
        if (value <= 0) {
            //通过设置布局高度，实现渐进式打开
            fragment.dragLayoutParams.height = fragment.screenHeight + value;
        } else if (value >= 10) {
            // At 10 or above, the round view hands its touches to the activity's fragment
            // listener, loses its click handler, and the video pauses.
            fragment.roundVideoView.setOnTouchListener(((MainActivity) fragment.getActivity()).fragmentListener);
            fragment.roundVideoView.setOnClickListener(null);
            fragment.videoView.pause();
        } else {
            // From 1 to 9 the round view is clickable again; values up to 5 also start playback
            // when a path is set.
            if (value <= 5 && fragment.currentPath != "") {
                fragment.videoView.start();
            }
            fragment.roundVideoView.setOnTouchListener(null);
            fragment.roundVideoView.setOnClickListener(fragment);
        }
    }
}
