/*
 * Hosts a layout with a video view and a masked head image, and plays either a video from `url`
 * or, when no url is set, a timed cycle of group avatars driven by delayed handler messages.
 * Callers set the url or group info (and usually a `VideoCallback`) and then call `play()`. The
 * video view reports back through `onPrepared`, `onSwitch`, `onError` and `onCompletion`. These
 * toggle the video's alpha, the `playing` flag and the callback's `onFinish`/`onPrepare`, so the
 * video only becomes visible once playback has really switched on.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.StringUtils;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class RoundVideo extends FrameLayout implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		OnSwitchListener, OnProgressListener {
	/**
	 * Fetched from the application context in `initView`; only `onError` uses it, to fetch the
	 * video file again.
	 */
	DownloadManager downloader;

	VideoCallback listener;
	/**
	 * Display time per avatar in ms, set by `loadImages` as 4000 divided by the capped avatar
	 * count; for example, 3 avatars give 1333 ms.
	 */
	protected long interval;
	int imageCount, bColor;
	VideoView videoView;
	MaskImage head;
	private String url;
	BitmapUtils imgLoder;
	private int whereFrom = -1;
	public boolean playing = false;
	boolean groupMargins = false;
	/**
	 * Holds the full avatar list, which can be longer than `imageCount`, since that count is
	 * capped at 5.
	 */
	ArrayList images;
	int imageIndex = 0;

	/**
	 * `play` posts message 0 to start the avatar cycle, and `onSwitch` posts message 1 after the
	 * first-frame delay. `onCompletion` cancels a pending message 1.
	 */
	Handler handler = new RoundVideoHandler(this);
	String groupInfo = "";

	public RoundVideo(Context context) {
		super(context);
		initView(context);
	}

	public RoundVideo(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundVideo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Must run before any other method, because they all dereference `videoView` and `head`. Every
	 * playback callback of the video view is routed back to this object.
	 */
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.round_video,
				this);
		videoView = (VideoView) view.findViewById(R.id.vd);
		videoView.hideUntilReady = true;
		videoView.setBackgroundResource(R.drawable.bg_take_photo_fuzzy);
		head = (MaskImage) view.findViewById(R.id.head);
		videoView.setOnPreparedListener(this);
		videoView.setOnPlayStateListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		bColor = getResources().getColor(R.color.global_button_blue);
		downloader = DownloadService.getDownloadManager(context.getApplicationContext());
	}

	/**
	 * In video mode a different uri already loaded is stopped and hidden first, so its last frame
	 * doesn't show while the new path prepares. Here `playing` is only set in avatar mode; in
	 * video mode it becomes true in `onSwitch`. With neither url nor group info set, nothing
	 * happens.
	 */
	public void play() {
		if (videoView != null && !TextUtils.isEmpty(url)) {
			final String u = videoView.getUri();
			if (u != null && !url.equals(u)) {
				videoView.stopPlayback();
				videoView.setAlpha(0f);
			}
			videoView.setVideoPath(url);
		} else if (!"".equals(groupInfo)) {
			loadImages(groupInfo);
			imageIndex = 0;
			playing = true;
			handler.sendEmptyMessageDelayed(0, 100);
		}
	}

	/**
	 * Throws when the group has no avatars, so `play()` in avatar mode fails for an empty group.
	 * For example, 8 avatars give `imageCount` 5 and `interval` 800 ms.
	 */
	public void loadImages(String groupInfo) {
		ArrayList list = ImManager.getInstance().getGroupAvatars(groupInfo, false);
		imageCount = list.size();
		imageCount = imageCount > 5 ? 5 : imageCount;
		if (imageCount == 0) {
			throw new RuntimeException("no imgs found to display");
		}
		images = list;
		interval = 4000 / imageCount;
	}

	/**
	 * Only `true` changes the layout (4.5 dp top, 7.5 dp sides, 10.5 dp bottom, plus the backdrop
	 * shown). `false` just records the flag and leaves earlier margins in place.
	 */
	public void showGroupMargins(boolean show) {
		this.groupMargins = show;
		if (show) {
			View group = findViewById(R.id.vd_group);
			FrameLayout.LayoutParams lp = (LayoutParams) group.getLayoutParams();
			if (lp == null) {
				lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			int top = CircleBitmapHelper.dpToPx(getContext(), 4.5f);
			int side = CircleBitmapHelper.dpToPx(getContext(), 7.5f);
			int bottom = CircleBitmapHelper.dpToPx(getContext(), 10.5f);
			lp.topMargin = top;
			lp.leftMargin = side;
			lp.rightMargin = side;
			lp.bottomMargin = bottom;
			group.setLayoutParams(lp);
			findViewById(R.id.vd_group_bg).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also invoked by `complete()` with a null player in avatar mode, so it must not touch `mp`.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		handler.removeMessages(1);
		reset();
		playing = false;
		if (listener != null) {
			listener.onPrepare();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		videoView.pause();
		super.onDetachedFromWindow();
	}

	@Override
	public void onProgressChanged(int duration, int progress) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Only extra 1 or 2 starts a fresh download of url's file into its cache path. Returning
		// false leaves the error unhandled here.
		switch (extra) {
		case 1:
		case 2:
			// re-download the video file when playback fails
			try {
				String path = StringUtils.buildCachePath(url);
				// The download address is the last path segment of `url` joined to a fixed host;
				// for example, a url ending in `/a/b.mp4` fetches `b.mp4` into `url`'s cache path.
				downloader.download(
						StringUtils.joinPath("http://img.videohost.example:80/", url.substring(url.lastIndexOf('/') + 1)),
						"bd", path, true,
						false, null);
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Looping is turned off so that `onCompletion` fires at the end and resets the view.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (url != "") {
			videoView.start();
			videoView.setLooping(false);
		}
	}

	/**
	 * A reused player already has a frame on screen, so it is shown at once. A fresh player stays
	 * hidden and message 1 is posted after the last first-frame time when it is between 0 and 600
	 * ms exclusive, or else after 200 ms. For example, 350 gives 350 ms, while 0 or 800 give 200
	 * ms.
	 */
	@Override
	public void onSwitch(boolean play, boolean playerReused) {
		if (play) {
			if (listener != null) {
				listener.onFinish();
			}
			playing = true;
			if (playerReused) {
				head.setDefaultColor(bColor);
				videoView.setAlpha(1f);
			} else {
				videoView.setAlpha(0f);
				long dur = VideoView.lastFirstFrameTime > 0
						&& VideoView.lastFirstFrameTime < 600 ? VideoView.lastFirstFrameTime
						: 200;
				handler.sendEmptyMessageDelayed(1, dur);
			}
		} else {
			videoView.setAlpha(0f);
		}
	}

	public void reset() {
		videoView.setAlpha(0f);
		head.reset();
	}

	public void stop() {
		if (videoView == null) {
			throw new RuntimeException("mVideoView is not init");
		} else {
			videoView.pause();
		}
	}

	/**
	 * With no url the video view never received a path, so `onCompletion` is run directly to reset
	 * the view and notify the callback.
	 */
	public void complete() {
		if (videoView == null) {
			throw new RuntimeException("mVideoView is not init");
		} else {
			videoView.pause();
		}
		if (TextUtils.isEmpty(url)) {
			onCompletion(null);
		}
	}

	public void setBColor(int b) {
		this.bColor = b;
	}

	/**
	 * Only hides the video when given a non-empty value; the value itself is not stored.
	 */
	public void setFace(String url) {
		if (!TextUtils.isEmpty(url)) {
			videoView.setAlpha(0f);
		}
	}

	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void setImgLoder(BitmapUtils imgLoder) {
		this.imgLoder = imgLoder;
	}

	public void setPListener(VideoCallback listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWhereFrom(int whereFrom) {
		this.whereFrom = whereFrom;
	}

	public ImageView getHead() {
		return head;
	}

	public int getWhereFrom() {
		return whereFrom;
	}
}
