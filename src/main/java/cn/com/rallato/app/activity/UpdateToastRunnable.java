/*
 * Shows a fixed toast on the settings activity, which it reaches through the owning update
 * callback.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.util.ToastUtil;

class UpdateToastRunnable implements Runnable {
	final UpdateCheckCallback owner;

	UpdateToastRunnable(UpdateCheckCallback updatecheckcallback) {
		owner = updatecheckcallback;
	}

	@Override
	public void run() {
		ToastUtil.show(owner.activity, 0x7f060074);
	}
}
