/*
 * Shows RecorderActivity's overlay view while the compound button is checked and hides it with
 * GONE when unchecked, so the hidden overlay takes no layout space.
 */
package cn.com.rallato.app.activity;

import android.view.View;
import android.widget.CompoundButton;

class ToggleVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final RecorderActivity activity;

    ToggleVisibilityListener(RecorderActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.overlayView.setVisibility(b ? View.VISIBLE : View.GONE);
    }
}
