/*
 * A Runnable that refreshes ChangeHeadActivity's head image and then shows its upload button.
 * Because it touches views, it must run on the UI thread.
 */
package cn.com.rallato.app.activity;

import android.view.View;

class ShowHeadRunnable implements Runnable {
	final ChangeHeadActivity activity;

	ShowHeadRunnable(ChangeHeadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.refreshHead();
		this.activity.uploadButton.setVisibility(View.VISIBLE);
	}
}
