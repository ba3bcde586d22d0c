/*
 * On playback completion, sets the SVideoView's currentState to 5 and forwards the event to its
 * onCompletionListener if one is set.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class SVideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final SVideoView sVideoView;

	SVideoCompletionListener(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sVideoView.currentState = 5;
		
		if (sVideoView.onCompletionListener != null) {
			sVideoView.onCompletionListener.onCompletion(mp);
		}
	}
}
