/*
 * Previews a recorded clip in a square area and lets the user switch between two edit pages held
 * in fragments: page 0 (EffactEdit) plays the video, and page 1 (FrameSelect) animates frames
 * extracted into framesDir. One IjkMediaPlayer.FxSetting object is shared by this activity, both
 * fragments and the RecordSession. ensureFramesDir starts frame extraction only when framesDir
 * does not exist yet; onCreate deletes that folder, so the first call in each activity extracts.
 * On confirm, the visible page decides which Task is built, and the Task goes back to the caller
 * under "maker".
 */
package cn.com.rallato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.EffectItem;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.app.fragment.EffactEdit;
import cn.com.rallato.app.fragment.FrameSelect;
import cn.com.rallato.im.service.BeanTextTask;
import cn.com.rallato.im.service.Task;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ui.view.FramesImageView;
import cn.com.rallato.ui.view.OnStateChangeListener;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

public class PreviewActivity extends FragmentActivity implements
		View.OnClickListener, OnStateChangeListener,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
	/**
	 * Shared by every instance: each new preview takes the next of five frame folders (imgs0 to
	 * imgs4), so back-to-back sessions don't reuse the previous one's frames, and empties it.
	 */
	static int frameCounter = 0;
	/**
	 * The music the movie tasks use: the last file seen by loadMusicList, whose order is whatever
	 * listFiles() returns, until FrameEdit's music choice replaces it.
	 */
	public static String musicPath;
	String videoPath;
	String defaultVideoPath = "/storage/emulated/0/img/voice.mp4";
	private VideoView videoView;
	private ImageView playButton;
	private TextView closeButton;
	private TextView confirmButton;
	public ProgressBar progressBar;
	ProgressBar loadingBar;
	TextView progressText;
	/**
	 * Position matters: index 0 is EffactEdit and index 1 is FrameSelect, and both showPage and
	 * finishWithResult index by those positions.
	 */
	private ArrayList fragments;
	private ArrayList effectList;
	private ArrayList musicList;
	FramesImageView framesView;
	private RecordSession videoBox;
	File framesDir;
	/**
	 * Taken from the session when it has one, otherwise created fresh; onCreate always points its
	 * wm at cacheDir/wm.png before the fragments receive it.
	 */
	private IjkMediaPlayer.FxSetting fxSetting;
	public File cacheDir;
	private PreviewProgressHandler progressHandler;
	private String selectedMusic = "";

	/**
	 * Used by close, back and confirm, so playback is paused before the activity goes away.
	 */
	private void stopAndFinish() {
		videoView.pause();
		finish();
	}

	/**
	 * A visible framesView means the frame page is active, so FrameSelect builds the task for the
	 * session's output path; otherwise the session itself is wrapped with the current effect
	 * setting.
	 */
	private void finishWithResult() {
		Task task;

		if (framesView.isShown()) {
			FrameSelect f=(FrameSelect)fragments.get(1);
			task=f.createTask(videoBox.outputPath);

		} else {
				// The effect-page task always carries 15 fps, whatever the setting held before.
				fxSetting.fps=15;
			videoBox.setFxSetting(fxSetting);
			task= new BeanTextTask (videoBox);
		}
		Intent intent = new Intent();
		intent.putExtra("maker", task);
		setResult(RESULT_OK, intent);
		stopAndFinish();
	}

	/**
	 * The value is not clamped; for example 42 shows as "42%" and sets the bar to 42.
	 */
	public void showProgress(int percent) {
		progressText.setText(percent + "%");
		progressBar.setProgress(percent);
	}

	/**
	 * Page 0 also stops and hides the frame animation and reloads the player. videoBox.sourcePath
	 * gets the path before the empty-path fallback, so an empty path stays empty in the session
	 * while the player gets videoPath.
	 */
	public void showPage(int pageIndex, String path) {
		if (pageIndex == 0) {
			framesView.stop();
			framesView.setVisibility(View.GONE);
		}
		Fragment f = (Fragment) fragments.get(pageIndex);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_container, f);
		ft.commit();
		videoBox.sourcePath = path;

		// fall back to the original video when no path is given
		if (TextUtils.isEmpty(path)) {
			path = videoPath;
		}
		
		// Only page 0 reloads the player; switching to page 1 leaves the video as it was.
		if (pageIndex == 0) {
			videoView.setVideoPath(path);

		}
			
	}

	int pageIndex = 0;

	public void showFrames(ArrayList frames, long interval) {
		playButton.setVisibility(View.GONE);
		framesView.setFrames(frames, interval);

	}

	/**
	 * The play button is shown only while nothing plays.
	 */
	@Override
	public void onStateChanged(boolean hasPlay) {
		if (hasPlay) {
			playButton.setVisibility(View.GONE);

		} else {
			playButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Six entries in a fixed order, starting with the no-effect entry; all have an empty path.
	 */
	ArrayList createEffectList() {
		ArrayList list = new ArrayList();
		list.add(new EffectItem(R.drawable.nothing, "无", ""));
		list.add(new EffectItem(R.drawable.vintage, "复古", ""));
		list.add(new EffectItem(R.drawable.pen, "胶片", ""));
		list.add(new EffectItem(R.drawable.frame, "黑白", ""));
		list.add(new EffectItem(R.drawable.grey, "模糊", ""));
		list.add(new EffectItem(R.drawable.mirror, "迷幻", ""));
		return list;
	}

	public ArrayList getEffectList() {
		return effectList;
	}

	/**
	 * The first entry has an empty path and stands for no music; after it comes one entry per file
	 * in cacheDir/music.
	 */
	ArrayList loadMusicList() {
		musicList = new ArrayList();
		File f = new File(cacheDir, "music");
		EffectItem item = new EffectItem();
		item.title = "无";
		item.path = "";
		musicList.add(item);
		for (File m : f.listFiles()) {
			item = new EffectItem();
			item.title = m.getName();
			item.path = m.getAbsolutePath();
			item.iconRes = R.drawable.music_back;
			musicPath=item.path;
			musicList.add(item);
		}
		return musicList;
	}

	/**
	 * The loading bar stays visible until onPrepared hides it.
	 */
	public void applyFxSetting() {
		loadingBar.setVisibility(View.VISIBLE);
		videoView.setFxSetting(fxSetting);
	}

	public String getVideoPath() {
		return videoPath;
	}

	public ArrayList getMusicList() {
		return musicList;
	}

	/**
	 * Whether framesDir exists marks whether extraction has already been started. Later calls skip
	 * the extraction and go straight to page 1 with the frames view shown.
	 */
	public void ensureFramesDir() {
		if (!framesDir.exists()) {
			framesDir.mkdirs();
			// show loading
			videoView.pause();
			loadingBar.setVisibility(View.VISIBLE);
			new FrameExtractTask(this).execute();
		} else {
			showPage(1, "");
			framesView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		stopAndFinish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			stopAndFinish();
			break;
		case R.id.confirm:
			loadingBar.setVisibility(View.VISIBLE);
			// Disabling the button keeps a second tap from building a second result.
			v.setEnabled(false);
			finishWithResult();
			break;
		// A tap on the video area toggles playback and keeps the play button in step.
		case R.id.videoContainer:
			if (videoView.isPlaying()) {
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
			} else {
				videoView.start();
				playButton.setVisibility(View.GONE);
			}
			break;
		case R.id.player:
			// The play button resumes whichever view is active: the frame animation on page 1, or
			// the video otherwise.
			if (framesView.isShown()) {
				framesView.play();
			} else {
				if (!videoView.isPlaying()) {
					videoView.start();
				}
			}
			playButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		// Shows the play button again so the user can replay.
		playButton.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		cacheDir = MediaUtils.getThemeDir(getApplicationContext());
		ScaleTouchListener tl = new ScaleTouchListener(this);
		closeButton = (TextView) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.setOnTouchListener(tl);
		closeButton.setOnTouchListener(tl);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		videoView = (VideoView) findViewById(R.id.videoview);
		Intent intent = getIntent();
		// Both extras are required, and "path" must contain a '/' for the folder computation
		// below.
		videoBox = (RecordSession) intent.getSerializableExtra("box");
		videoPath = intent.getStringExtra("path");
		// Example: path "/a/b/v.mp4" with frameCounter 7 gives "/a/b/imgs2", and the counter
		// becomes 8.
		String framesDirPath = String.format("%s/imgs%s",
				videoPath.substring(0, videoPath.lastIndexOf("/")),
				frameCounter++ % 5);
		framesDir = new File(framesDirPath);
		// The folder may still hold the frames of the video previewed five times before.
		FileUtils.deleteRecursively(framesDir);
		fxSetting = videoBox.getFxSetting();
		if (fxSetting == null) {
			fxSetting = new IjkMediaPlayer.FxSetting();
		}
		fxSetting.wm = cacheDir.getAbsolutePath() + "/wm.png";
		effectList = createEffectList();
		musicList = loadMusicList();
		// square video area as wide as the screen
		RelativeLayout container = (RelativeLayout) findViewById(R.id.videoContainer);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container
				.getLayoutParams();
		lp.width = metric.widthPixels;
		lp.height = metric.widthPixels;
		container.setLayoutParams(lp);
		container.setOnClickListener(this);
		videoView.setOnPreparedListener(this);
		playButton = (ImageView) findViewById(R.id.player);
		playButton.setOnClickListener(this);
		// Hidden at start; it appears when playback completes, is paused, or onStateChanged
		// reports no play.
		playButton.setVisibility(View.GONE);
		videoView.setOnCompletionListener(this);
		loadingBar = (ProgressBar) findViewById(R.id.indicator);
		framesView = (FramesImageView) findViewById(R.id.animateView);
		framesView.setVisibility(View.GONE);

		framesView.setImgLoder(ImageLoaderHolder.getBitmapUtils(getApplicationContext()));
		progressHandler = new PreviewProgressHandler(this);
		fragments = new ArrayList();
		// EffactEdit gets the shared setting and the session length; FrameSelect gets the same
		// setting plus the frame folder and the view it animates.
		fragments.add(new EffactEdit(fxSetting, videoBox.durationSeconds));
		FrameSelect f = new FrameSelect(fxSetting);
		f.setFramesDir(framesDir);
		f.setFramesView(framesView);
		fragments.add(f);
		// An empty path makes page 0 load videoPath.
		showPage(0, "");

	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		loadingBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking under "编辑" is paired: it starts in onResume and ends here.
		StatHelper.trackPageEnd(this, "编辑");
		StatHelper.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatHelper.trackPageStart(this, "编辑");
		StatHelper.onResume(this);
	}


	@Override
	protected void onStop() {
		// Pauses a running video when the activity leaves the screen.
		if (videoView.isPlaying()) {
			videoView.pause();
			playButton.setVisibility(View.GONE);
		}
		super.onStop();
	}

}
