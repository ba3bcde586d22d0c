/*
 * Resets the map fragment's scale view to full size and fully transparent when the video prepares,
 * and starts the fragment's fade animator when the video finishes.
 */
package cn.com.rallato.app.fragment;

import cn.com.rallato.ui.view.VideoCallback;

class MapAnimationCallback implements VideoCallback {
    final MapFragment fragment;

    MapAnimationCallback(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        this.fragment.fadeAnimator.start();
    }

    @Override
    public void onPrepare() {
        this.fragment.scaleView.setScaleX(1.0F);
        this.fragment.scaleView.setScaleY(1.0F);
        this.fragment.scaleView.setAlpha(0.0F);
    }
}
