/*
 * Message 0 pauses the video. Message 1 seeks to arg1 and repeats every arg2 milliseconds while
 * playing. Message 2 reports the duration and position every 300 ms while state is 3 and a
 * progress listener exists.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

class VideoProgressHandler extends Handler
{
	final VideoView videoView;

	VideoProgressHandler(VideoView view)
	{
		videoView = view;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 0:
			videoView.pause();
			break;

		case 1:
			if (videoView.isPlaying()) {
				videoView.seekTo(msg.arg1);
				sendMessageDelayed(videoView.handler.obtainMessage(1, msg.arg1, msg.arg2), msg.arg2);
			}
			break;

		case 2:
			if (videoView.progressListener != null && videoView.state == 3) {
				videoView.progressListener.onProgressChanged(videoView.duration, videoView.getCurrentPosition());
				sendMessageDelayed(obtainMessage(2), 300);
			}
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
}
