/*
 * Worker thread that fetches the update reply away from the main thread and hands it to the
 * checker for parsing, or reports a null reply to the callback.
 */
package cn.com.rallato.ii.update;

import android.util.Log;

class UpdateCheckThread extends Thread {
	final UpdateChecker checker;
	private final String url;

	UpdateCheckThread(UpdateChecker checker, String url) {
		this.checker = checker;
		this.url = url;
	}

	@Override
	public void run() {
		// requestJson returns null on any connection, read or timeout failure.
		String json = checker.requestJson(url);
		if (json != null) {
			checker.parseResponse(json);
		} else {
			if (checker.callback != null) {
				checker.callback.onResponse("return json is null");
			}
			Log.e("UpdateChecker", "can't get app update json");
		}
	}
}
