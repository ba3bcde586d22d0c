package cn.com.rallato.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * The Class VideoView.
 */
@SuppressLint("NewApi")
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {
	
	/** The uri. */
	private Uri uri;
	
	/** The media player. */
	MediaPlayer mediaPlayer = null;
	
	/** The surface texture. */
	private SurfaceTexture surfaceTexture = null;
	
	/** The state. */
	int state = 0; // -1 error, 0 idle, 1 preparing, 3 playing, 4 paused, 5 stopped
	
	/** The target state. */
	int targetState = 0;
	
	/** The video width. */
	int videoWidth;
	
	/** The video height. */
	int videoHeight;
	
	/** The duration. */
	int duration;
	
	/** The system volume. */
	private float systemVolume = -1;

	/** The player reused. */
	private boolean playerReused = false;
	
	/** The play state listener. */
	private OnSwitchListener playStateListener;
	
	/** The completion listener. */
	MediaPlayer.OnCompletionListener completionListener;
	
	/** The progress listener. */
	OnProgressListener progressListener;
	
	/** The prepared listener. */
	MediaPlayer.OnPreparedListener preparedListener;
	
	/** The seek listener. */
	MediaPlayer.OnSeekCompleteListener seekListener;
	
	/** The error listener. */
	MediaPlayer.OnErrorListener errorListener;

	/**
	 * Static, so one measurement is shared by every instance.
	 */
	public static long lastFirstFrameTime = -1;// 最后一次首帧加载时间
	long prepareStartTime = -1;// 视频开始准备时间
	private MediaPlayer.OnCompletionListener internalCompletion = new VideoCompletionListener(this);
	private MediaPlayer.OnSeekCompleteListener internalSeek = new VideoSeekListener(this);
	private MediaPlayer.OnErrorListener internalError = new VideoErrorListener(this);
	MediaPlayer.OnPreparedListener internalPrepared = new VideoPreparedListener(this);
	Handler handler = new VideoProgressHandler(this);
	public boolean hideUntilReady = false;
	public boolean autoPlay = false;;

	/**
	 * Instantiates a new video view.
	 * 
	 * @param context
	 *          the context
	 */
	public VideoView(Context context) {
		super(context);
		initPlayer();
	}

	/**
	 * Instantiates a new video view.
	 * 
	 * @param context
	 *          the context
	 * @param attrs
	 *          the attrs
	 */
	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPlayer();
	}

	/**
	 * Instantiates a new video view.
	 * 
	 * @param context
	 *          the context
	 * @param attrs
	 *          the attrs
	 * @param defStyle
	 *          the def style
	 */
	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPlayer();
	}

	/**
	 * On player error.
	 * 
	 * @param e
	 *          the e
	 */
	private void onPlayerError(Exception e) {
		// Marks the error and reopens the same uri, which resets and reuses the existing player. A
		// null uri makes openVideo return without doing anything.
		state = -1;
		openVideo(uri);
	}

	/**
	 * Release player.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			try {
				// Release failures are only logged. The reference is cleared either way, so the
				// next open builds a new player.
				mediaPlayer.release();
			} catch (IllegalStateException localIllegalStateException) {
				localIllegalStateException.printStackTrace();
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			mediaPlayer = null;
		}
	}

	/**
	 * Inits the player.
	 */
	protected void initPlayer() {
		try {
			AudioManager aManager = (AudioManager) getContext().getSystemService(
					Context.AUDIO_SERVICE);
			// If the audio service throws, systemVolume keeps -1.
			systemVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		} catch (UnsupportedOperationException localUnsupportedOperationException) {
		}
		videoWidth = 0;
		videoHeight = 0;
		// No player is created until a surface texture is available.
		setSurfaceTextureListener(this);
		state = 0;
		targetState = 0;
	}

	/**
	 * Seek to.
	 * 
	 * @param milliseconds
	 *          the position in milliseconds
	 */
	public void seekTo(int milliseconds) {
		// Commands reach the player only in states 2 to 5. In states -1, 0 and 1 they are silently
		// dropped and not stored.
		if (mediaPlayer != null && (state == 2 || state == 3 || state == 4 || state == 5)) {
			try {
				int position = milliseconds < 0 ? 0 : milliseconds;
				mediaPlayer.seekTo(position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the video path.
	 * 
	 * @param str
	 *          the new video path
	 */
	public void setVideoPath(String str) {
		targetState = 2;
		openVideo(Uri.parse(str));
	}

	/**
	 * Open video.
	 * 
	 * @param paramUri
	 *          the param uri
	 */
	public void openVideo(Uri paramUri) {
		// Without a surface, a non-null uri is kept. onSurfaceTextureAvailable reopens it, but
		// only when autoPlay is set.
		if ((paramUri == null) || (surfaceTexture == null) || (getContext() == null)) {
			if (surfaceTexture == null && paramUri != null) {
				uri = paramUri;
			}
			return;
		}
		uri = paramUri;
		int error = 0;
		Exception localException = null;
		duration = 0;
		try {
			// Listeners, stream type, volume and surface are set only on a new player. A reused
			// player is just reset and keeps its original surface. The first-frame timer starts
			// only for a new player.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(internalPrepared);
				mediaPlayer.setOnCompletionListener(internalCompletion);
				mediaPlayer.setOnErrorListener(internalError);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnSeekCompleteListener(internalSeek);
				mediaPlayer.setVolume(systemVolume, systemVolume);
				mediaPlayer.setSurface(new Surface(surfaceTexture));
				playerReused = false;
				prepareStartTime = System.currentTimeMillis();
			} else {
				playerReused = true;
				mediaPlayer.reset();
			}
			mediaPlayer.setDataSource(getContext(), paramUri);
			mediaPlayer.prepareAsync();
			state = 1;
		} catch (IOException e) {
			localException = e;
			error = 1;
		} catch (IllegalArgumentException e) {
			localException = e;
			error = 2;
		} catch (Exception e) {
			localException = e;
		}
		// Every failure moves to state -1 and reports what = 1. extra is 1 for an IOException, 2
		// for a bad argument and 0 otherwise.
		if (localException != null) {
			state = -1;
			if (internalError != null) {
				internalError.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, error);
			}
		}
	}

	/**
	 * Reopens the current uri.
	 */
	public void reopen() {
		targetState = 2;
		openVideo(uri);
	}

	/**
	 * Start.
	 */
	public void start() {
		// The request is recorded even when the player is not ready. Nothing starts in states -1,
		// 0 or 1.
		targetState = 3;
		if (mediaPlayer != null
				&& (state == 2 || state == 4 || state == 3 || state == 5)) {
			try {
				// A call while already playing still sets state 3, notifies the listener and posts
				// progress message 2.
				if (!isPlaying()) {
					mediaPlayer.start();
				}
				state = 3;
				if (playStateListener != null)
					playStateListener.onSwitch(true, playerReused);
				handler.obtainMessage(2).sendToTarget();
			} catch (IllegalStateException e) {
				onPlayerError(e);
			} catch (Exception e) {
				onPlayerError(e);
			}
		}
	}

	/**
	 * Pause.
	 */
	public void pause() {
		targetState = 4;
		if (mediaPlayer != null && (state == 3 || state == 4)) {
			try {
				mediaPlayer.pause();
				state = 4;
				if (playStateListener != null)
					playStateListener.onSwitch(false, playerReused);
			} catch (IllegalStateException e) {
				onPlayerError(e);
			} catch (Exception e) {
				onPlayerError(e);
			}
		}
	}

	/**
	 * Checks if is playing.
	 * 
	 * @return true, if is playing
	 */
	public boolean isPlaying() {
		// The player is queried only in state 3. Paused or preparing always reports false.
		if (mediaPlayer != null && state == 3) {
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
	 * Stop playback.
	 */
	public void stopPlayback() {
		// Releasing here means the next open creates a fresh player, with playerReused false and
		// the timer restarted.
		targetState = 5;
		state = 5;
		releasePlayer();
	}

	/**
	 * Gets the current position.
	 * 
	 * @return the current position
	 */
	public int getCurrentPosition() {
		int m = 0;
		if (mediaPlayer == null) return m;
		// State 5 reports the duration and states 3 and 4 query the player. All other states fall
		// through default to 0.
		switch (state) {
			default:
			case 1:
				return m;
			case 5:
				return getDuration();
			case 3:
			case 4:
		}
		try {
			m = mediaPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			m = 0;
			e.printStackTrace();
		} catch (Exception e) {
			m = 0;
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * Gets the duration.
	 * 
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * Gets the uri.
	 * 
	 * @return the uri
	 */
	protected String getUri() {
		return uri == null ? null : uri.toString();
	}

	/**
	 * Gets the video height.
	 * 
	 * @return the video height
	 */
	public int getVideoHeight() {
		return videoHeight;
	}

	/**
	 * Gets the video width.
	 * 
	 * @return the video width
	 */
	public int getVideoWidth() {
		return videoWidth;
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureAvailable(android.graphics.SurfaceTexture, int, int)
	 */
	public void onSurfaceTextureAvailable(SurfaceTexture paramSurfaceTexture,
			int width, int height) {
		this.surfaceTexture = paramSurfaceTexture;
		if (autoPlay) {
			reopen();
		}
		if (hideUntilReady) {
			// Alpha is not restored here.
			setAlpha(0.0f);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureDestroyed(android.graphics.SurfaceTexture)
	 */
	public boolean onSurfaceTextureDestroyed(SurfaceTexture paramSurfaceTexture) {
		this.surfaceTexture = null;
		// The completion listener fires before the player is released. Returning true lets
		// TextureView release the texture.
		if (completionListener != null)
			completionListener.onCompletion(mediaPlayer);
		stopPlayback();
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture, int, int)
	 */
	public void onSurfaceTextureSizeChanged(SurfaceTexture paramSurfaceTexture,
			int width, int height) {
		// A size change adopts the texture only when none is held.
		if (this.surfaceTexture == null)
			surfaceTexture = paramSurfaceTexture;
	}

	/* (non-Javadoc)
	 * @see android.view.TextureView.SurfaceTextureListener#onSurfaceTextureUpdated(android.graphics.SurfaceTexture)
	 */
	public void onSurfaceTextureUpdated(SurfaceTexture paramSurfaceTexture) {
		// prepareStartTime above 1000 means it holds a real timestamp rather than -1. A stored
		// value from 1 to 599 is kept. Because this runs on every frame, any other value is
		// replaced on the next frame. Preparing at T with a first frame at T+320 stores 370.
		if ((lastFirstFrameTime <= 0 || lastFirstFrameTime >= 600)
				&& prepareStartTime > 1000) {
			lastFirstFrameTime = System.currentTimeMillis() - prepareStartTime + 50;
			// 取surfaceListener首次onSurfaceTextureUpdated时间 - setDataSource时间，50为误差补偿
		}
	}

	/**
	 * Sets the looping.
	 * 
	 * @param looping
	 *          the new looping
	 */
	public void setLooping(boolean looping) {
		if (mediaPlayer != null && (state == 2 || state == 3 || state == 4 || state == 5)) {
			try {
				mediaPlayer.setLooping(looping);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the on completion listener.
	 * 
	 * @param listener
	 *          the new on completion listener
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	/**
	 * Sets the on error listener.
	 * 
	 * @param listener
	 *          the new on error listener
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		errorListener = listener;
	}

	/**
	 * Sets the on play state listener.
	 * 
	 * @param listener
	 *          the new on play state listener
	 */
	public void setOnPlayStateListener(OnSwitchListener listener) {
		playStateListener = listener;
	}

	/**
	 * Sets the on prepared listener.
	 * 
	 * @param listener
	 *          the new on prepared listener
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		preparedListener = listener;
	}

	/**
	 * Sets the progress listener.
	 * 
	 * @param progressListener
	 *          the new progress listener
	 */
	public void setOnProgressChangeListener(OnProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Sets the on seek complete listener.
	 * 
	 * @param listener
	 *          the new on seek complete listener
	 */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
		seekListener = listener;
	}

	/**
	 * Sets the volume.
	 * 
	 * @param volume
	 *          the new volume
	 */
	public void setVolume(float volume) {
		if (mediaPlayer != null && (state == 2 || state == 3 || state == 4 || state == 5)) {
			try {
				mediaPlayer.setVolume(volume, volume);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
