/*
 * Stores the MediaPlayer's new video width and height on the SVideoView, then forwards the change
 * to its onVideoSizeChangedListener if one is set.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class SVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final SVideoView sVideoView;

	SVideoSizeListener(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		sVideoView.videoWidth = width;
		sVideoView.videoHeight = height;
		if (sVideoView.onVideoSizeChangedListener != null) {
			sVideoView.onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
		}
	}
}
