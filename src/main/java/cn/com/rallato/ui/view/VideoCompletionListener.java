/*
 * When playback completes, stops the player, calls the view's stopPlayback and sets state 5. It
 * then forwards the event to the view's completion listener, if one is set.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener
{
	final VideoView videoView;

	VideoCompletionListener(VideoView videoView)
	{
		this.videoView = videoView;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		videoView.mediaPlayer.stop();
		videoView.stopPlayback();
		videoView.state = 5;

		if (videoView.completionListener != null)
			videoView.completionListener.onCompletion(mp);
	}
}
