/*
 * Acts only while the view's state is 1, moving it to 2. It then reads the duration and video
 * size, each in its own guard, so an IllegalStateException leaves those fields unchanged. A target
 * state of 2 notifies the prepared listener, and 3 starts playback.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{

	final VideoView videoView;

	VideoPreparedListener(VideoView videoView)
	{
		this.videoView = videoView;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (videoView.state != 1)
			return;

		videoView.state = 2;

		try {
			videoView.duration = mp.getDuration();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		try {
			videoView.videoWidth = mp.getVideoWidth();
			videoView.videoHeight = mp.getVideoHeight();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}

		switch (videoView.targetState) {
		case 2:
			if (videoView.preparedListener != null)
				videoView.preparedListener.onPrepared(videoView.mediaPlayer);

			break;
		case 3:
			videoView.start();
			break;
		}
	}
}
