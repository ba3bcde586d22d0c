/*
 * Starts infoView playing when the watched view joins a window and stops it when the view leaves,
 * so it plays only while attached.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

class AttachStateListener implements View.OnAttachStateChangeListener {

    private final MapFragment fragment;

    AttachStateListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewAttachedToWindow(View paramView) {
        fragment.infoView.play();
    }

    @Override
    public void onViewDetachedFromWindow(View paramView) {
        fragment.infoView.stop();
    }

}
