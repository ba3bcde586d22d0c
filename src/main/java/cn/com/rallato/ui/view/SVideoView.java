/*
 * Wraps a single lazily created `MediaPlayer` on this view's surface and tracks it with an integer
 * state: 0 idle, 1 preparing after `prepareAsync`, 3 playing, 4 paused, 5 released and -1 error.
 * State 2 is also accepted as ready by `start`, `seekTo`, `setLooping` and `setVolume`. Surface
 * events drive the lifecycle: `openVideo` needs a holder, so without one it only remembers the
 * uri. `surfaceCreated` then calls `resume` to open it, and `surfaceDestroyed` releases the
 * player. The player gets internal listener objects built around this view, while the public
 * setters only store the caller's listeners.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SVideoView extends SurfaceView implements SurfaceHolder.Callback {
	MediaPlayer mediaPlayer;
	int videoWidth, videoHeight, duration;
	private SurfaceHolder surfaceHolder;
	/**
	 * `targetState` records the requested state: 2 from `setVideoPath` and `resume`, 3 from
	 * `start`, 4 from `pause` and 5 from `release`.
	 */
	int currentState, targetState;
	private Uri uri;

	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnPreparedListener onPreparedListener;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
	MediaPlayer.OnInfoListener onInfoListener;
	MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnStateChangeListener playStateListener;

	public SVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mediaPlayer = null;
		surfaceHolder = null;
		currentState = 0;
		targetState = 0;
		initVideoView();
	}

	public SVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mediaPlayer = null;
		surfaceHolder = null;
		currentState = 0;
		targetState = 0;
		initVideoView();
	}

	/**
	 * Music-stream volume as current over max; for example, 6 of 15 gives 0.4. Falls back to 0.5
	 * with a null context or when the audio service throws `UnsupportedOperationException`.
	 */
	public static float getVolumeRatio(Context context) {
		if (context != null) {
			try {
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				return current * 1f / max;
			} catch (UnsupportedOperationException e) {

			}
		}
		return 0.5f;
	}

	private MediaPlayer.OnCompletionListener completionListener = new SVideoCompletionListener(
			this);

	/**
	 * Marks the error state and reopens the remembered uri, which resets and re-prepares the
	 * player; the exception itself is discarded.
	 */
	private void handleError(Exception exception) {
		currentState = -1;
		openVideo(uri);
	}

	MediaPlayer.OnPreparedListener preparedListener = new SVideoPreparedListener(
			this);

	Handler handler = new SVideoHandler(this);

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new SVideoSizeListener(
			this);

	/**
	 * Registering as the holder callback is what lets surface creation and destruction open and
	 * release the player. Push-buffer type is only set below Honeycomb.
	 */
	protected void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().addCallback(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}

	MediaPlayer.OnInfoListener infoListener = new SVideoInfoListener(this);

	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SVideoSeekListener(
			this);

	private MediaPlayer.OnErrorListener errorListener = new SVideoErrorListener(
			this);

	/**
	 * Negative positions are clamped to 0, so `seekTo(-500)` seeks to the start. Calls outside
	 * states 2–5 are ignored.
	 */
	public void seekTo(int milliseconds) {
		if (mediaPlayer != null
				&& (currentState == 2 || currentState == 3
						|| currentState == 4 || currentState == 5)) {
			try {
				if (milliseconds < 0) {
					milliseconds = 0;
				}
				mediaPlayer.seekTo(milliseconds);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only volume keys act, applying the music stream's current ratio to both player channels.
	 */
	public void onKeyVolume(Context context, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			setVolume(getVolumeRatio(context));
			break;
		}
	}

	/**
	 * Requires a uri, a surface and a context. An existing player is reset and reused, while a new
	 * one is wired to listeners and the display once. Any exception sets state -1 and calls the
	 * internal error listener with `MEDIA_ERROR_UNKNOWN` and extra 0. `duration` is cleared before
	 * each open.
	 */
	public void openVideo(Uri uri) {
		if (uri != null && surfaceHolder != null && getContext() != null) {
			this.uri = uri;
			duration = 0;
			Exception e = null;
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnPreparedListener(preparedListener);
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnErrorListener(errorListener);
					mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
					mediaPlayer
							.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
					mediaPlayer.setOnInfoListener(infoListener);
					mediaPlayer.setDisplay(surfaceHolder);
				} else {
					mediaPlayer.reset();
				}
				mediaPlayer.setDataSource(getContext(), uri);
				mediaPlayer.prepareAsync();
				currentState = 1;
			} catch (IOException ex) {
				e = ex;
			} catch (IllegalArgumentException eg) {
				e = eg;
			} catch (Exception eg) {
				e = eg;
			}
			if (e != null) {
				e.printStackTrace();
				currentState = -1;
				if (errorListener != null) {
					errorListener.onError(mediaPlayer,
							MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		} else if (surfaceHolder == null && uri != null) {
			// no surface yet: remember the uri until surfaceCreated
			this.uri = uri;
		}
	}

	/**
	 * Reopens the remembered uri; `surfaceCreated` relies on this to load a path given before the
	 * surface existed.
	 */
	public void resume() {
		targetState = 2;
		openVideo(uri);
	}

	/**
	 * The player is only started if it isn't already playing, but the state becomes 3 and the
	 * listener gets `true` either way. A failure goes through `handleError`, which reopens the
	 * uri.
	 */
	public void start() {
		targetState = 3;
		if (mediaPlayer != null && (currentState == 2 || currentState == 4
				|| currentState == 3 || currentState == 5)) {
			try {
				if (!isPlaying()) {
					mediaPlayer.start();
				}
				currentState = 3;
				if (playStateListener != null) {
					playStateListener.onStateChanged(true);
				}
			} catch (IllegalStateException e) {
				handleError(e);
			} catch (Exception e) {
				handleError(e);
			}
		}
	}

	/**
	 * Only acts from state 3; `targetState` is still recorded when it doesn't.
	 */
	public void pause() {
		targetState = 4;
		if (mediaPlayer != null && currentState == 3) {
			try {
				mediaPlayer.pause();
				currentState = 4;
				if (playStateListener != null) {
					playStateListener.onStateChanged(false);
				}
			} catch (IllegalStateException e) {
				handleError(e);
			} catch (Exception e) {
				handleError(e);
			}
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null && currentState == 3) {
			try {
				return mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Both states are set to 5 before releasing. The player field is nulled so the next
	 * `openVideo` builds a fresh one.
	 */
	public void release() {
		targetState = 5;
		currentState = 5;
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer = null;
		}
	}

	public boolean isIdle() {
		return mediaPlayer == null || currentState == 0 || currentState == -1
				|| currentState == 5;
	}

	/**
	 * Released returns `getDuration()`, playing or paused asks the player, and every other state
	 * or an exception gives 0.
	 */
	public int getCurrentPosition() {
		int state = mediaPlayer != null ? currentState : 0;
		switch (state) {
		case 5:
			return getDuration();

		case 3:
		case 4:
			try {
				return mediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return 0;
	}

	public int getDuration() {
		return duration;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setLooping(boolean looping) {
		if (mediaPlayer != null && (currentState == 2 || currentState == 3
				|| currentState == 4 || currentState == 5)) {
			try {
				mediaPlayer.setLooping(looping);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

	public void setOnErrorListener(
			MediaPlayer.OnErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
		this.onInfoListener = onInfoListener;
	}

	public void setOnPlayStateListener(OnStateChangeListener listener) {
		this.playStateListener = listener;
	}

	public void setOnPreparedListener(
			MediaPlayer.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
		this.onSeekCompleteListener = onSeekCompleteListener;
	}

	public void setOnVideoSizeChangedListener(
			MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
		this.onVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	public void setVideoPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			targetState = 2;
			openVideo(Uri.parse(path));
		}
	}

	public void setVolume(float ratio) {
		if (mediaPlayer != null && (currentState == 2 || currentState == 3
				|| currentState == 4 || currentState == 5)) {
			try {
				mediaPlayer.setVolume(ratio, ratio);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceHolder = holder;
	}

	/**
	 * Resumes only when no holder was stored, which is the case after `surfaceDestroyed` cleared
	 * it.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		boolean shouldResume = surfaceHolder == null;
		surfaceHolder = holder;
		if (shouldResume) {
			resume();
		}
	}

	/**
	 * The holder is cleared before release so later `openVideo` calls only remember the uri, which
	 * `surfaceCreated` then reopens.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		release();
	}
}
