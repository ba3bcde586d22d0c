/*
 * Logs the error codes, sets the SVideoView state to -1 and forwards the error to onErrorListener
 * if one is set. Returning true marks the error as handled, so MediaPlayer does not go on to call
 * its completion listener.
 */
package cn.com.rallato.ui.view;

import android.media.MediaPlayer;
import android.util.Log;

class SVideoErrorListener implements MediaPlayer.OnErrorListener {
	final SVideoView sVideoView;

	SVideoErrorListener(SVideoView videoView) {
		sVideoView = videoView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
		Log.e("SVideoView", "Error:" + framework_err + "," + impl_err);
		sVideoView.currentState = -1;
		if (sVideoView.onErrorListener != null) {
			sVideoView.onErrorListener.onError(mp, framework_err, impl_err);
		}
		return true;
	}
}
