/*
 * Forwards MediaPlayer info events to the SVideoView's onInfoListener if one is set, and returns
 * false, reporting them as unhandled.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class SVideoInfoListener implements MediaPlayer.OnInfoListener {
	final SVideoView sVideoView;

	SVideoInfoListener(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
		if (sVideoView.onInfoListener != null) {
			sVideoView.onInfoListener.onInfo(mp, arg1, arg2);
		}
		return false;
	}
}
