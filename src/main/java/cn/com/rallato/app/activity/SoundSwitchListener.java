/*
 * Saves the sound switch position directly to UserPrefs, with on meaning sound is enabled.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ii.widget.SlideListener;

class SoundSwitchListener implements SlideListener {

	SoundSwitchListener(SettingsActivity settingsactivity) {
		activity = settingsactivity;
	}

	final SettingsActivity activity;

	@Override
	public void onSwitch(boolean flag) {
		UserPrefs.setSoundEnabled(flag);
	}
}
