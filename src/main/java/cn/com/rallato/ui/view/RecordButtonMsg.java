/*
 * Push-to-talk button that records microphone audio to an AMR file while held, showing a dialog
 * with a mic icon, a countdown hint and a cancel hint. Touch events are posted as Message codes 1
 * (down), 2 (up with x,y), 3 (cancel) and 4 (move with x,y) to a RecordHandler. onStart begins a
 * recording, handleMove updates the dialog as the finger moves, handleRelease ends it and abort
 * discards it. Releasing inside touchRect keeps the file and reports its path and length in
 * seconds to the TextCallback; releasing outside, cancelling or a failed start deletes the file. A
 * Timer runs a countdown task from 50 s after the start, and resetState cancels it.
 */
package cn.com.rallato.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.MediaUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordButtonMsg extends Button {

	private String savePath = null;

	private Dialog dialog;
	
	private boolean dialogEnabled = true;
	
	/**
	 * -1 means no resource; restoreBackground and setPressedBackground then clear the background
	 * instead.
	 */
	private int defaultBackground = -1;
	
	private int pressedBackground = -1;
	
	private int idleTextRes = -1;
	
	private int recordingTextRes = -1;
	
	private int cancelTextRes = -1;
	
	/**
	 * Read by handleRelease: with type 1, releasing while not recording calls
	 * touchListener.onPause before the unconditional call, so it fires twice.
	 */
	public int durationType = 1;
	
	/**
	 * Seconds left in the countdown; resetState puts it back to 10 and clears countingDown.
	 */
	int countdown = 10;

	private long startTime;

	Timer timer;

	private TimerTask countdownTask;

	boolean countingDown = false;

	private DialogInterface.OnDismissListener dismissListener = new RecordDismissListener(this);

	int recordCount = 0;

	int touchX, touchY;

	/** Handles the touch events posted from {@link #onTouchEvent(MotionEvent)}. */
	Handler eventHandler;

	/**
	 * Static, so all instances share one reference and it points into the dialog of the most
	 * recently constructed button.
	 */
	static ImageView micIcon;
	
	TextView hintText;
	
	/** Show the icon which makes user to cancel. */
	private ImageView cancelIcon;

	private Html.ImageGetter imageGetter;

	/** Shows the status text. */
	private TextView statusText;

	private Resources resources;

	Handler uiHandler;

	boolean recording = false;

	boolean maxDurationReached = false;

	/**
	 * Valid release area, recomputed on each ACTION_DOWN; a release outside it discards the
	 * recording.
	 */
	Rect touchRect = new Rect();

	MediaRecorder recorder;
	
	private AmplitudeThread recordThread;

	private TextCallback recordListener = null;

	private StateCallback touchListener;

	public RecordButtonMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		timer = new Timer();
		this.init(context);
	}

	public RecordButtonMsg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		timer = new Timer();
		this.init(context);
	}

	private void init(Context context) {
		resources = this.getResources();
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.record_dialog);
		micIcon = (ImageView) dialog.findViewById(R.id.record_mic);
		hintText = (TextView) dialog.findViewById(R.id.record_countdown);
		cancelIcon = (ImageView) dialog.findViewById(R.id.record_cancel_icon);
		statusText = (TextView) dialog.findViewById(R.id.record_status);
		recordingTextRes = R.string.record_slide_cancel;
		cancelTextRes = R.string.record_release_cancel;
		uiHandler = new AmplitudeHandler();
		this.initImageGetter();
		this.showNormalIcon();
		this.initHandler();
		// The dialog views looked up above must exist before these calls, since showNormalIcon and
		// resetViews use them.
		this.resetViews();
	}

	/**
	 * Stops recording and passes the recorded file to the listener.
	 * 
	 * @param isTimeOut whether the maximum duration was reached.
	 */
	private void finishRecording(boolean isTimeOut) {
		stopRecorder();

		if (!isTimeOut) {
			dialog.dismiss();
		}
		// Duration is wall time since startRecording; a timeout overrides it with 60000 ms, the
		// recorder's limit.
		long duration = System.currentTimeMillis() - startTime;
		// 手指抬起时的时间戳与开始时的时间戳之差如果小于1秒，则长度不足
		if (isTimeOut) {
			duration = 60000L;
		}
		// Under 1000 ms the file is deleted and no callback is made. Otherwise the listener gets
		// whole seconds: 4500 ms reports 4, and the timeout case reports 60.
		if (duration < 1000) {
			new File(savePath).delete();
			this.resetState();
		} else {
			// 已录制音频的地址和音频的时间长度发送给录音回调
			if (recordListener != null) {
				recordListener.onProgress(savePath, (int) duration / 1000 <= 60000 ? (int) duration
						/ 1000 : 60000);
			}
			this.resetState();
		}
	}

	private void onRecordShown() {
	}

	/**
	 * Called where the MotionListener detect action move.
	 * 
	 * @param x
	 * @param y
	 */
	final void handleMove(int x, int y) {
		// Outside touchRect the dialog shows the cancel icon and the release-to-cancel text; back
		// inside, it shows either the countdown hint or the mic, depending on countingDown.
		if (!this.touchRect.contains(x, y)) {
			this.setAnimatText(cancelTextRes);
			micIcon.setVisibility(View.INVISIBLE);// 不显示麦样图标
			this.hintText.setVisibility(View.GONE);
			this.cancelIcon.setVisibility(View.VISIBLE);// 显示取消图标
		} else {
			this.cancelIcon.setVisibility(View.INVISIBLE);// 不显示取消图标
			
			if (this.countingDown) {
				micIcon.setVisibility(View.INVISIBLE);// 不显示麦样图标
				this.hintText.setVisibility(View.VISIBLE);
			} else {
				micIcon.setVisibility(View.VISIBLE);// 显示麦样图标
				this.hintText.setVisibility(View.GONE);
			}
			this.setAnimatText(recordingTextRes);// 手指滑动重新返回来或者松开手指的图标文字为上滑取消
		}
	}

	private void resetViews() {
		this.cancelIcon.setVisibility(View.INVISIBLE);
		micIcon.setVisibility(View.VISIBLE);
		this.hintText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Init image getter to parse the html formatted button text.
	 */
	private void initImageGetter() {
		this.imageGetter = new RecordImageGetter(this);
	}

	/**
	 * Shows the button icon while the button is not pressed.
	 */
	private void showNormalIcon() {
		// The img source is resolved through imageGetter, so the button shows a picture rather
		// than plain text.
		this.setText(Html.fromHtml("<img src='2130837561'/>", this.imageGetter, null));
	}

	/**
	 * Shows the button icon while recording.
	 */
	private void showIdleIcon() {
		this.setText(Html.fromHtml("<img src='2130837561'/>", imageGetter, null));
	}

	private void initHandler() {
		this.eventHandler = new RecordHandler(this);
	}

	final void handleRelease(int x, int y) {
		this.setPressedBackground();
		if (this.durationType == 1 && !recording) {
			// 刚开始说话就松开手, 提示录音失败
			if (this.touchListener != null) {
				this.touchListener.onPause();
			}
		}
		// A release inside the area keeps the recording and one outside deletes it; either way the
		// touch listener gets onPause and the countdown is reset.
		if (this.touchRect.contains(x, y)) {
			this.finishRecording(false);
		} else {
			this.discardRecording();
		}
		if (this.touchListener != null) {
			this.touchListener.onPause();
		}
		this.resetState();
	}

	/**
	 * The dialog is put in the recording state before the recorder starts, and
	 * touchListener.onStart fires even when preparing the recorder failed.
	 */
	final void onStart() {
		this.resetViews();
		this.setAnimatText(recordingTextRes);
		this.restoreBackground();
		this.startRecording();
		if (this.touchListener != null) {
			this.touchListener.onStart();
		}
	}

	final void abort() {
		this.setPressedBackground();
		this.discardRecording();
		if (this.touchListener != null) {
			this.touchListener.onStop();
		}
		this.resetState();
		// stopRecorder releases only while recording is true, so this release covers a recorder
		// that was created but never started.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private void restoreBackground() {
		if (this.defaultBackground == -1) {
			this.setBackgroundDrawable(null);
		} else {
			this.setBackgroundResource(this.defaultBackground);
		}
		this.showIdleIcon();
	}

	private void setPressedBackground() {
		if (this.pressedBackground == -1) {
			this.setBackgroundDrawable(null);
		} else {
			this.setBackgroundResource(this.pressedBackground);
		}
		this.showNormalIcon();
	}
	
	final void startRecording() {
		// startTime is taken before preparing, so the measured length includes setup time.
		startTime = System.currentTimeMillis();
		if (this.prepareRecorder()) {
			if (this.dialogEnabled) {
				// The countdown task is scheduled only when the dialog is not already showing. It
				// first runs 50000 ms after the start and then every second; 50 s plus 10
				// one-second steps adds up to the 60000 ms recorder limit.
				if (!dialog.isShowing()) {
					// 计时取消
					countdownTask = new RecordCountdownTask(this);
					timer.schedule(countdownTask, 50000, 1000);
					dialog.show();
					this.onRecordShown();
				}
			}
		}
	}

	private void discardRecording() {
		this.stopRecorder();
		dialog.dismiss();
		new File(savePath).delete();// 删除录音文件

		if (recordListener != null) {
			recordListener.onCancel();
		}
	}

	/**
	 * Prepare media recorder.
	 * 
	 * @return success or not.
	 */
	private boolean prepareRecorder() {
		// 创建录音文件名称
		savePath = MediaUtils.voiceDir + "tmp" + System.currentTimeMillis();
		if (recordListener != null) {
			recordListener.onResult(savePath);
		}
		// Source, format, encoder, rate and limit are set only on a new recorder; stopRecorder and
		// abort null the field, so each recording configures a fresh one.
		if (recorder == null) {
			recorder = new MediaRecorder();
			// 设置声音来源，麦克风
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

			// 输出文件格式 待解析到本地的AMR编码格式
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置音频编码方式  AMR(窄带). 一般来说，当音频的采样率为8khz一下时，用AMR_NB, 8khz或以上用AMR_WB
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioSamplingRate(8000);//设置采样率 8000
			recorder.setMaxDuration(60000);//设置最长录制时长 60000
		}
		recorder.setOutputFile(savePath);
		
		try {
			recorder.prepare();
			recorder.start();// 开始录制
			// The info listener is how MediaRecorder reports reaching the 60000 ms max duration.
			recorder.setOnInfoListener(infoListener);

			recording = true;
			recordCount++;
			recordThread = new AmplitudeThread(this);
			recordThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			this.abort();
			return false;
		}
		return true;
	}

	/** 
	 * Stop and release the media recorder.
	 */
	final void stopRecorder() {
		// The amplitude thread is stopped before the recorder is touched.
		if (recordThread != null) {
			recordThread.stopRunning();
			recordThread = null;
		}
		if (recorder != null && recording) {
			// MediaRecorder.stop throws when no valid audio was captured, as on a very short
			// press; the exception is swallowed so release still runs.
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		recording = false;
	}

	private void resetState() {
		if (this.countdownTask != null) {
			this.countdownTask.cancel();
		}
		// purge drops cancelled tasks from the timer queue; the Timer itself stays alive for the
		// next recording.
		if (timer != null) {
			timer.purge();
		}
		countdown = 10;
		countingDown = false;
	}

	/**
	 * Update the status view.
	 * 
	 * @param textRes the new text' resources.
	 */
	private void setAnimatText(int textRes) {
		this.statusText.setText(textRes);
	}

	@Override
	protected void onAttachedToWindow() {
		if (this.dialogEnabled) {
			dialog.setOnDismissListener(this.dismissListener);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// The dialog window becomes a centred square whose side equals the display width.
			params.height = params.width = window.getWindowManager().getDefaultDisplay().getWidth();// 宽度等于高度
			params.gravity = Gravity.CENTER;
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		touchX = (int) event.getX();// 获取相对于按钮的X坐标
		touchY = (int) event.getY();// 获取相对于按钮的Y坐标
 		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (this.eventHandler != null) {// 事件处理器不为空返回MotionEvent的动作标识
				Message message = new Message();
				message.what = 1;
				this.eventHandler.sendMessage(message);
			}
			
			// 有效区域向上扩展到按钮高度的两倍
			this.getDrawingRect(touchRect);
			// Extends the area upward: top becomes minus twice the bottom, so for a 60px tall
			// button, releases up to 120px above it still count as inside.
			this.touchRect.top -= touchRect.bottom * 2;
			break;
		case MotionEvent.ACTION_UP:// 手指离开屏幕
			// Up and move are forwarded only while recording; down and cancel always are.
			if (this.eventHandler != null && this.recording) {
				Message message = new Message();
				message.what = 2;
				message.arg1 = (int) event.getX();
				message.arg2 = (int) event.getY();
				this.eventHandler.sendMessage(message);
			}
			break;
		case MotionEvent.ACTION_MOVE:// 手指滑动
			if (this.eventHandler != null && this.recording) {
				Message message = new Message();
				message.what = 4;
				message.arg1 = (int) event.getX();
				message.arg2 = (int) event.getY();
				this.eventHandler.sendMessage(message);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (this.eventHandler != null) {
				Message message = new Message();
				message.what = 3;
				this.eventHandler.sendMessage(message);
			}
			break;
		default:
			break;
		}
		// Every event is consumed and the Button's own touch handling is never called, so it never
		// produces a click.
		return true;
	}

	/**
	 * 设置录制事件的类型，是短暂的按住录制，还是长按录制
	 * @param durationType
	 */
	public void setDurationType(int durationType) {
		this.durationType = durationType;
	}

	/** Set once a recording of duration type 2 has run to the recorder's limit and goes on. */
	void setMaxDuration(boolean reached) {
		this.maxDurationReached = reached;
	}

	/**
	 * set the finished record listener
	 * @param listener
	 */
	public void setOnFinishedRecordListener(TextCallback listener) {
		this.recordListener = listener;
	}

	/**
	 * Set the touch event listener.
	 * 
	 * @param callback the touch callback.
	 */
	public void setOnTouchEventListener(StateCallback callback) {
		this.touchListener = callback;
	}

	/**
	 * 设置录制文件的保存地址
	 * @param savePath
	 */
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * Field initialisers run before the constructor body, so this listener exists by the time
	 * prepareRecorder attaches it.
	 */
	MediaRecorder.OnInfoListener infoListener = new RecordInfoListener(this);
}
