/*
 * Message 0 pauses the SVideoView. Message 1 seeks to arg1 and repeats after arg2 ms while the
 * view keeps playing, so playback keeps returning to that position.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

class SVideoHandler extends Handler {
	final SVideoView sVideoView;

	SVideoHandler(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			sVideoView.pause();
			break;
		case 1:
			if (sVideoView.isPlaying()) {
				sVideoView.seekTo(msg.arg1);
				sendMessageDelayed(sVideoView.handler.obtainMessage(1, msg.arg1, msg.arg2), msg.arg2);
			}
			break;
		}
		super.handleMessage(msg);
	}
}
