/*
 * Drives ProgressView redraws. Message 0 toggles showCursor and repeats every 300 ms while the
 * view is attached. Message 1 redraws and, if started, schedules a message 0 after 50 ms.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
	final ProgressView progressView;

	ProgressHandler(ProgressView progress) {
		progressView = progress;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 0:
			progressView.invalidate();
			progressView.showCursor = !progressView.showCursor;
			if (!progressView.detached) {
				sendEmptyMessageDelayed(0, 300);
			}
			break;
		case 1:
			progressView.invalidate();
			if (progressView.started) {
				sendEmptyMessageDelayed(0, 50);
			}
			break;
		}
		super.dispatchMessage(msg);
	}
}
