/*
 * Forwards seek completion to the view's seek listener; if none is set, the event is dropped.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class VideoSeekListener implements MediaPlayer.OnSeekCompleteListener
{
	final VideoView videoView;

	VideoSeekListener(VideoView videoView)
	{
		this.videoView = videoView;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		if (videoView.seekListener != null)
			videoView.seekListener.onSeekComplete(mp);
	}
}
