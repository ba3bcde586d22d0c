/*
 * When preparation finishes in state 1, moves the SVideoView to state 2 and copies the duration
 * and video size from the player. It then notifies onPreparedListener if targetState is 2, or
 * starts playback if it is 3.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;

class SVideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final SVideoView sVideoView;

	SVideoPreparedListener(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (sVideoView.currentState == 1) {
			sVideoView.currentState = 2;
			try {
				sVideoView.duration = mp.getDuration();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			try {
				sVideoView.videoWidth = mp.getVideoWidth();
				sVideoView.videoHeight = mp.getVideoHeight();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			
			switch (sVideoView.targetState) {
			case 2:
				if (sVideoView.onPreparedListener != null)
					sVideoView.onPreparedListener.onPrepared(sVideoView.mediaPlayer);
				break;
			case 3:
				sVideoView.start();
				break;
			}
		}
	}
}
