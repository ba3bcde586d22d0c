/*
 * Forwards seek-completion events from the MediaPlayer to the SVideoView's onSeekCompleteListener,
 * when one is set.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class SVideoSeekListener implements MediaPlayer.OnSeekCompleteListener {
	final SVideoView sVideoView;

	SVideoSeekListener(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (sVideoView.onSeekCompleteListener != null) {
			sVideoView.onSeekCompleteListener.onSeekComplete(mp);
		}
	}
}
