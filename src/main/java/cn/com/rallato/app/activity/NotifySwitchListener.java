/*
 * Stores the notification switch in UserPrefs inverted: switching on clears the disabled flag and
 * switching off sets it.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ii.widget.SlideListener;

class NotifySwitchListener implements SlideListener {
    NotifySwitchListener(SettingsActivity settingsactivity) {
        activity = settingsactivity;
    }

    @Override
    public void onSwitch(boolean flag) {
        UserPrefs.setNotifyDisabled(!flag);
    }

    final SettingsActivity activity;
}
