/*
 * Records a short video in segments from a live camera preview and hands the result to
 * PreviewActivity. PreviewSetupTask runs from onCreate and on a camera switch; it relies on
 * openCamera, setupCameraParameters and initRecorder to open the camera, pick a preview size and
 * bind a FrameRecorder whose RecordSession drives the progress view. A record tap starts
 * FrameSaveTask through startRecordingOrCheck, and the session's total duration, checked against 3
 * s and 6 s, sets pressState, canProceed and whether the record button is enabled. RecordHandler
 * gets message 2 on resume and after each delete. stopAndExit ends both paths: on failure it
 * removes the output and finishes, on success it opens the preview.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.Segment;
import cn.com.rallato.ii.util.CameraSizeComparator;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ui.view.ProgressView;
import cn.com.rallato.ui.view.RecoderOverlay;

/**
 * 录像类
 */
public class TActivity extends Activity implements OnClickListener {
	
	String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"rec_video.mp4";
	
	private Uri outputUri = null;
	/**
	 * Shared state flags read by the click handlers, the async tasks and the handler; saving also
	 * blocks a second save.
	 */
	boolean recording = false, unsaved = false, cameraReady = false, flashOn = false, canProceed = false, previewing = false;
	// 录像起始默认设置对应的值
	private int audioSource = 1;
	int previewWidth = 480, previewHeight = 480, screenWidth = 480;
	private int screenHeight = 800;
	/**
	 * 设置当前的相机对象、默认相机、相机参数、依据的相机值
	 */
	Camera previewCamera, camera;
	// 设置
	Parameters cameraParams = null;
	/**
	 * cameraId -1 means no camera was matched, so openCamera falls back to Camera.open().
	 * previewSizeIndex -1 means pick a size automatically. cameraFacing 0 is CAMERA_FACING_BACK.
	 */
	int cameraId = -1, previewSizeIndex = -1, cameraFacing = 0;
	// 相机预览处理器、帧记录器、记录编码会话、对话框
	CameraPreview cameraPreview;
	/**
	 * volatile so a recorder assigned on one thread is seen by the UI thread and the tasks.
	 */
	volatile FrameRecorder frameRecorder;
	RecordSession recordSession;
	Dialog dialog;
	// 相对布局、记录毫秒、 帧数、录制最大持续时间、成功时间、最小持续时间
	RelativeLayout rootLayout = null;
	long recordedMs = 0;
	private int frameRate = 15;
	/**
	 * Thresholds in milliseconds compared with the session's total duration: 3000 enables the
	 * record button, 6000 allows SUCCESS.
	 */
	int maxDurationMs = 13 * 1000, successDurationMs = 6 * 1000, minDurationMs = 3000;

	boolean previewConfirmed = false;
	ProgressBar progressBar;
	TextView progressText;
	/**
	 * 是否正在保存
	 */
	boolean saving = false;
	/** 停止后的显示图片的绝对路径 */
	String imagePath = null;
	TActivityPressState pressState = TActivityPressState.PRESS;
	byte[] frameBuffer = null;
	/**
	 * RecordHandler is given this activity; the code sends it message 2 on resume and from
	 * resetRecordState.
	 */
	Handler handler = new RecordHandler(this);
	/**
	 * 底部栏、进度条、删除按钮
	 */
	View bottomBar;
	ProgressView progressView;
	RecoderOverlay overlayView;
	CheckedTextView deleteCheck;
	/**
	 * 录制、闪光灯及其他按钮
	 */
	Button recordButton,flashButton,actionButton;
	/**
	 * touchEnabled starts false, so dispatchTouchEvent drops every touch until other code sets it.
	 */
	boolean touchEnabled = false, snapshotPending = true;
	/** Set while the recording is saved; RecordTouchListener then ignores touches. */
	boolean touchBlocked = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!touchEnabled) {
			// Returning false without calling super means no view receives the event.
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// previewConfirmed ends true only for RESULT_OK from PreviewActivity, which was started
		// with request code 0.
		previewConfirmed = false;
		if (resultCode == RESULT_OK) {
			previewConfirmed = true;
		}
		Log.e("RecordActivity", "returned ... ...");
	}

	@Override
	public void onBackPressed() {
		// Back first cancels a pending delete mark. Otherwise it asks before dropping unsaved
		// footage, or else exits with success false, which deletes the output directory.
		if (deleteCheck.isChecked()) {
			deleteLastPart();
		} else if (unsaved) {
			confirmDiscard();
		} else {
			stopAndExit(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any tap other than delete cancels a pending delete mark on the current segment, so a
		// mark is only acted on by a second delete tap.
		if (id != R.id.delete && null != frameRecorder) {
			Segment part = frameRecorder.getCurrentRecord();
			if (part != null && part.deleted) {
				part.deleted = false;
				deleteCheck.setChecked(false);
				if (null != progressView)
					progressView.invalidate();
			}
		}
		if (id == R.id.record) {
			if (cameraReady) {
				// recording is cleared before the save check; FrameSaveTask starts only when no
				// save is running.
				recording = false;
				startRecordingOrCheck();
			}
		}else if (id==R.id.flash) {
			// The torch is toggled only on devices with a flash; cameraParams and previewCamera
			// must already be set up by the preview task.
			if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				if (flashOn) {
					flashOn = false;
					flashButton.setSelected(false);
					cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
				} else {
					flashOn = true;
					flashButton.setSelected(true);
					cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
				}
				previewCamera.setParameters(cameraParams);
			}
		}else if (id == R.id.switchc) {
			// Flips between back and front and rebuilds the preview asynchronously. The front
			// camera hides the flash button; going back to the back camera reapplies the torch if
			// flashOn was set.
			cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK;
			startSwitchTask();
			if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				flashButton.setVisibility(View.GONE);
			} else {
				flashButton.setVisibility(View.VISIBLE);
				if (flashOn) {
					cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
					previewCamera.setParameters(cameraParams);
				}
			}
		}
		else if (id == R.id.back) {
			onBackPressed();
		} else if (id == R.id.delete && null != frameRecorder) {
			Segment part = frameRecorder.getCurrentRecord();
			if (null != part) {
				Log.e("RecordActivity", "delete part with:" + (part.getDuration() / 1000L));
				// A tap on a marked segment unmarks it and calls restoreSession; a tap on an
				// unmarked segment only marks it.
				if (part.deleted) {
					part.deleted = false;
					frameRecorder.restoreSession();
					deleteCheck.setChecked(false);
				} else {
					part.deleted = true;
					deleteCheck.setChecked(true);
				}
			} else {
				// No current part: only snapshotPending is set.
				snapshotPending = true;
			}
			if (null != progressView)
				progressView.invalidate();
			// Recomputes the duration-based state after any delete tap, whether a segment was
			// marked or not.
			resetRecordState();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 保持屏幕高亮
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		/***
		 * 得到显示器信息
		 */
		DisplayMetrics dis = new DisplayMetrics();
		// Screen size in pixels replaces the 480x800 defaults.
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		screenWidth = dis.widthPixels;
		screenHeight = dis.heightPixels;
		setContentView(R.layout.activity_recorder1);
		rootLayout = (RelativeLayout) findViewById(R.id.recordLayout);
		progressView = (ProgressView) findViewById(R.id.progressbar);
		deleteCheck = (CheckedTextView) findViewById(R.id.delete);
		recordButton = (Button) findViewById(R.id.record);
		flashButton = (Button) findViewById(R.id.flash);
		actionButton = (Button) findViewById(R.id.switchc);
		deleteCheck.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// Camera setup runs in PreviewSetupTask, not in onCreate itself.
		startSwitchTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
		Log.e("video", getLocalClassName()+"------destory-----");
		
		unsaved = false;
		// unsaved is cleared before the recorder is stopped; stopRecorderSafely also sets saving
		// so no new save starts.
		stopRecorderSafely();
		
		
		// The camera is released only when a preview object exists; the preview callback is
		// removed before release so no frame arrives after it.
		if (cameraPreview != null) {
			cameraPreview.stopPreview();
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.release();
			}
			camera = null;
		}
		frameBuffer = null;
		previewCamera = null;
		cameraPreview = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message 2 to RecordHandler on every resume.
		handler.sendEmptyMessage(2);
	}

	/**
	 * 停止录制
	 */
	final void releaseRecorder() {
		// Closes the recorder's streams; an IOException is only logged, and recording is cleared
		// either way.
		try {
			frameRecorder.closeStreams();
		} catch (IOException e) {
			e.printStackTrace();
		}
		recording = false;
	}

	final void finishOrPreview(boolean success) {
		// On success, PreviewActivity gets the temp video path, the snapshot path and the session
		// after updateMetadata. Request code 0 brings its answer back to onActivityResult.
		if (success) {
			Intent intent = new Intent(this, PreviewActivity.class);
			intent.putExtra("path", frameRecorder.tempVideoPath);
			intent.putExtra("imagePath", imagePath);
			RecordSession record = frameRecorder.getEncodeSession();
			record.updateMetadata();
			intent.putExtra("box", record);
			startActivityForResult(intent, 0);
		} else {
			finish();
		}
	}

	final void markRecording() {
		unsaved = true;
		recording = true;
		// Each hold is a segment of its own.
		frameRecorder.startRecording();
	}

	private void startSwitchTask() {
		PreviewSetupTask task = new PreviewSetupTask(TActivity.this);
		task.execute("start");
	}

	/**
	 * 打开相机
	 */
	final boolean openCamera() {
		// On API 9 and up, every camera is scanned and the last one facing cameraFacing wins. If
		// none matches, cameraId keeps its earlier value. Any preview is stopped and the old
		// camera released before opening. Any exception returns false.
		try {
			// Camera.NumberOfCameras在2.3以后
			if (Build.VERSION.SDK_INT > 8) {
				int cameraCount = 0;
				cameraCount = Camera.getNumberOfCameras();// 得到相机的个数
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				for (int i = 0; i < cameraCount; i++) {
					Camera.getCameraInfo(i, cameraInfo);// 得到每一个摄像头的信息
					if (cameraInfo.facing == cameraFacing) {
						// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
						cameraId = i;
					}
				}
			}
			stopPreviewSafely();
			if (previewCamera != null) {
				previewCamera.release();
			}
			if (cameraId >= 0) {
				camera = Camera.open(cameraId);
			} else {
				camera = Camera.open();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 初始化记录器
	 */
	final void initRecorder() {
		// Path and frame rate are loaded from SystemUtils before the recorder is built; the
		// recorder always starts at 640x480, and setupCameraParameters corrects it through
		// onPreviewSizeChanged.
		filePath =SystemUtils.getVideoFilePath(this);
		/* 帧速率取得 */
		frameRate = SystemUtils.buildRecordConfig(audioSource).getFrameRate();
		frameRecorder = new FrameRecorder(filePath, 640, 480, 1);
		recordSession = frameRecorder.getEncodeSession();
		progressView.setData(recordSession);
		// startPreview starts the recorder thread and only then sets cameraReady, which allows
		// record taps.
		startPreview();
	}

	private void resetRecordState() {
		// Under 3000 ms (for example 2500 after a delete), the state drops to PRESS and the record
		// button is disabled until updateProgress reaches 3000 again. Otherwise the state becomes
		// CHANGE.
		recordedMs = recordSession.getTotalDuration();
		if (recordedMs < minDurationMs) {
			pressState = TActivityPressState.PRESS;
			canProceed = false;
			recordButton.setEnabled(false);
		} else if (recordedMs >= minDurationMs) {
			pressState = TActivityPressState.CHANGE;
		}
		handler.sendEmptyMessage(2);
	}

	final boolean deleteLastPart() {

		if (frameRecorder == null) {
			return false;
		}
		Segment part = frameRecorder.getCurrentRecord();
		if (null != part && part.deleted) {
			part.deleted = false;
			deleteCheck.setChecked(false);
			if (null != progressView)
				progressView.invalidate();
			return true;
		}
		return false;
	}

	private void stopRecorderSafely() {
		// Sets saving even when there is no recorder, so startRecordingOrCheck will not start a
		// save afterwards.
		saving = true;
		try {
			if (frameRecorder != null) {
				frameRecorder.closeStreams();
				frameRecorder.release(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startPreview() {
		frameRecorder.startRecorderThread();
		cameraReady = true;
	}

	private void confirmDiscard() {
		SystemUtils.showDialog(this, "提示", "确定要放弃本视频吗？", 2, new TActivityDiscardHandler(this));
	}

	final void setupCameraParameters() {
		// Without an opened camera the activity closes.
		if (previewCamera == null) {
			finish();
			return;
		}
		List<Size> sizes = SystemUtils.getSupportedPreviewSizes(previewCamera);
		if (sizes != null && sizes.size() > 0) {
			// Sizes are sorted with CameraSizeComparator before any index is used. In automatic
			// mode 640x480 is preferred; without it the middle entry is taken, for example index 3
			// of 7 sizes.
			Collections.sort(sizes, new CameraSizeComparator());
			Camera.Size selected = null;
			if (previewSizeIndex == -1) {
				boolean isContainsSize = false;
				for (int i = 0; i < sizes.size(); i++) {// 判断所选的摄像头支不支持我们所选的high质量
					selected = sizes.get(i);
					if (null != selected && selected.width == 640 && selected.height == 480) {
						isContainsSize = true;
						break;
					}
				}
				if (!isContainsSize) {// 不支持
					int mediumValue = sizes.size() / 2;// 找出一个中间的
					if (mediumValue >= sizes.size()) {// 取出一个“比较小”的值
						mediumValue = sizes.size() - 1;
					}
					selected = sizes.get(mediumValue);
				}
			} else {
				// A stored index past the end is clamped, for example 9 with 5 sizes becomes 4.
				if (previewSizeIndex >= sizes.size()) {
					previewSizeIndex = sizes.size() - 1;
				}
				selected = sizes.get(previewSizeIndex);
			}

			/**
			 * 得到我们需要的尺寸，进行设置
			 */
			if (selected != null) {
				previewWidth = selected.width;
				previewHeight = selected.height;
				cameraParams.setPreviewSize(previewWidth, previewHeight);
				if (frameRecorder != null) {
					frameRecorder.onPreviewSizeChanged(previewWidth, previewHeight);
				}
			}
		}

		// frameRate comes from the record config loaded in initRecorder.
		cameraParams.setPreviewFrameRate(frameRate);
		if (Build.VERSION.SDK_INT > 8) {
			previewCamera.setDisplayOrientation(SystemUtils.getCameraDisplayOrientation(this, cameraId));
			// 聚焦相机
			List<String> supportedFocusModes = cameraParams.getSupportedFocusModes();
			if (supportedFocusModes != null) {
				Log.i("video", android.os.Build.MODEL);
				// These models get continuous picture focus when supported; others get continuous
				// video, else fixed focus, each only when supported.
				if ((android.os.Build.MODEL.startsWith("GT-I950") || android.os.Build.MODEL.endsWith("SCH-I959") || android.os.Build.MODEL.endsWith("MEIZU MX3"))
						&& supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				} else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
					cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
				}
			}
		} else {
			// 手机正竖方向录像
			previewCamera.setDisplayOrientation(90);
		}
		// All changes made above reach the camera only in this single setParameters call.
		previewCamera.setParameters(cameraParams);
	}

	final void updateProgress() {
		recordedMs = recordSession.getTotalDuration();
		// canProceed latches once the total reaches 3000 ms and enables the record button;
		// resetRecordState is what clears it.
		if (!canProceed&& recordedMs >= minDurationMs) {
			canProceed = true;
			recordButton.setEnabled(true);
		}
		TActivityPressState newState = pressState;
		if (canProceed && recordedMs >= successDurationMs) {
			newState = TActivityPressState.SUCCESS;
		}
		// This check runs last, so it overrides SUCCESS. For example, in PRESS with 7000 ms and
		// canProceed true, the state first becomes SUCCESS and then LOOSEN.
		if (pressState == TActivityPressState.PRESS && recordedMs >= minDurationMs) {
			newState = TActivityPressState.LOOSEN;
		}
		if (newState != pressState) {
			pressState = newState;
		}
	}

	final void startRecordingOrCheck() {
		if (cameraReady) {
			if (!saving) {
				// Set before the task starts so repeated taps start only one FrameSaveTask. Under
				// 200 of free space per getFreeSpaceMb, nothing is saved and a later tap tries again.
				saving = true;
				if(FileUtils.getFreeSpaceMb()<200){
					Toast.makeText(TActivity.this, "SD卡空间不足！", Toast.LENGTH_SHORT).show();
					saving = false;
					return;
				}
				new FrameSaveTask(TActivity.this).execute();
			}
		} else {
			stopAndExit(false);
		}
	}

	public void stopPreviewSafely() {
		// previewing guards stopPreview so a second call does nothing.
		if (previewing && previewCamera != null) {
			previewing = false;
			previewCamera.stopPreview();
		}
	}

	void showSaveProgress(int value) {
		// The value is shown as text and as bar progress, for example 42 becomes "42%".
		progressText.setText(value + "%");
		progressBar.setProgress(value);
	}

	public void stopAndExit(boolean success) {
		// On failure the recorder's output directory is deleted first. The recorder is then closed
		// before finishOrPreview, so its streams are shut before the path is passed on.
		if (!success && null != frameRecorder) {
			frameRecorder.deleteOutputDir();
		}
		stopRecorderSafely();
		finishOrPreview(success);
	}
}
