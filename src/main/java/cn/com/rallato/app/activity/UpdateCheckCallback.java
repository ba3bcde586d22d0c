/*
 * On an update-check response, it posts a toast runnable to the main looper so the toast is shown
 * on the main thread. The response string is not read.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Looper;

import cn.com.rallato.ii.update.UpdateCallback;

class UpdateCheckCallback implements UpdateCallback {

	@Override
	public void onResponse(String s) {
		(new Handler(Looper.getMainLooper())).postDelayed(new UpdateToastRunnable(this), 0L);
	}

	UpdateCheckCallback(SettingsActivity settingsactivity) {
		activity = settingsactivity;
	}

	final SettingsActivity activity;
}
