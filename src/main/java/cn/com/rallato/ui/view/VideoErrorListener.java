/*
 * Sets the view's state to -1 and forwards the error. Returning false makes MediaPlayer also call
 * its completion listener.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class VideoErrorListener implements MediaPlayer.OnErrorListener
{
	final VideoView videoView;

	VideoErrorListener(VideoView videoView)
	{
		this.videoView = videoView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		videoView.state = -1;

		if (videoView.errorListener != null)
			videoView.errorListener.onError(mp, what, extra);

		return false;
	}
}
