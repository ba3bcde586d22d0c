/*
 * Hides the activity's focusView as soon as the camera reports an auto-focus result, whether
 * focusing succeeded or not.
 */
package cn.com.rallato.app.activity;

import android.hardware.Camera;
import android.view.View;

// 聚焦隐藏回调
class FocusHideCallback implements Camera.AutoFocusCallback {
    final MainActivity activity;

    FocusHideCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.focusView.setVisibility(View.GONE);
    }
}
