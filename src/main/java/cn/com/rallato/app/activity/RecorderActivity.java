/*
 * Runs the camera recording screen: it opens a camera and configures its preview, records through
 * a FrameRecorder, and passes the finished clip to PreviewActivity. RecorderInitTask is started
 * with this activity by startCamera, and openCamera, setupCamera and initSession are
 * package-visible steps that such helpers can call. Recording toggles on the record button, or
 * through onTouch, which sends handler messages 3 and 4 to the RecorderHandler built in
 * initHandler. segmentBox is the encode session's RecordSession; ProgressView draws from it, and
 * updateRecordState reads total duration from it. Saving runs in FaceSaveTask, and exit and
 * onDestroy release the session, the camera and the screen wake lock.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.rallato.fpg.Vkit;
import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.Segment;
import cn.com.rallato.ii.util.CameraSizeComparator;
import cn.com.rallato.ui.view.ProgressView;
import cn.com.rallato.ui.view.RecoderOverlay;

import java.util.Collections;
import java.util.List;

/**
 * 录制
 */
public class RecorderActivity extends Activity implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * initSession replaces this with SystemUtils.getVideoFilePath(this) before the FrameRecorder
     * is built, so the session is created with that path rather than this initial value.
     */
    String outputPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath()
            + "rec_video.mp4";
    /**
     * setResultData sets this as the result Intent's data only for a successful result.
     */
    private Uri resultUri = null;
    /**
     * While true, lifting a finger in onTouch sends handler message 4; the record button and the
     * time-limit stop both clear it before stopping.
     */
    boolean recordingHeld = false;

    /**
     * Set by the first startRecording; while true, back asks before discarding instead of exiting
     * at once.
     */
    boolean hasRecorded = false;
    /**
     * Decides whether a record click stops or starts, and whether stopRecording saves or discards
     * and exits.
     */
    boolean recording = false;// 是否正在录制
    /**
     * Kept across camera switches so the torch is turned back on when the back camera is selected
     * again.
     */
    boolean flashOn = false;
    Button backButton;
    Button recordButton;
    Button flashButton = null;
    Button switchButton = null;
    CheckedTextView deleteToggle;
    CheckBox loopCheckBox;
    View contentView;

    boolean minReached = false;
    /**
     * setupCamera, the flash toggle and stopPreview all work on camera, while openCamera stores
     * the newly opened device in openedCamera; onDestroy releases openedCamera.
     */
    Camera camera;// 摄像头对象
    Camera openedCamera;
    PreviewSurface previewSurface;// 预览
    boolean previewing = false;
    /**
     * Passed to SystemUtils.buildRecordConfig in initSession to get the frame rate.
     */
    private int cameraIndex = 1;
    int previewWidth = 480;
    int screenWidth = 480;
    int previewHeight = 480;
    private int screenHeight = 800;
    Camera.Parameters cameraParams = null;
    /**
     * Stays -1 until openCamera finds a camera with the wanted facing, and -1 makes it call
     * Camera.open() with no id; it is not reset between calls.
     */
    int cameraId = -1;
    /**
     * -1 lets setupCamera pick 640x480 or the middle size; any other value is an index into the
     * sorted size list, clamped to its last entry.
     */
    int sizeIndex = -1;
    int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    RelativeLayout rootLayout = null;
    TextView progressText;
    ProgressBar progressBar;
    ProgressView progressView;
    RecoderOverlay overlayView;
    long startTime = 0;
    /**
     * Total recorded time, refreshed from segmentBox in updateRecordState; once it reaches
     * maxDurationMs, a touch stops recording.
     */
    long durationMs = 0;
    private int frameRate = 15;// 帧率
    private int maxDurationMs = 13000;
    int thresholdMs = 6000;
    /**
     * Below this total, updateRecordState disables the record button.
     */
    int minDurationMs = 3000;// 最少3s

    /**
     * When true, onTouch ignores the event but still returns true, so the touch is consumed.
     */
    boolean touchLocked = false;// handle touch event
    /**
     * Guards stopRecording so one recording starts at most one FaceSaveTask; releaseSession also
     * sets it.
     */
    private boolean saving = false;
    /**
     * onPause finishes the activity unless this is true.
     */
    boolean keepAlive = false;
    String imagePath = null;
    RecordSession segmentBox;
    private PowerManager.WakeLock wakeLock;
    /**
     * Declared volatile, so a new assignment, such as the null from releaseSession, is visible to
     * every thread that reads it.
     */
    volatile FrameRecorder recordSession;
    private ImageView thumbnail;

    Dialog dialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until touchEnabled is true, no view in the window receives a touch.
        if (touchEnabled) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * A discarded result deletes the session's output directory. The session is released after
     * finishWithResult, which reads it for the preview.
     */
    public void exit(boolean result) {
        if (!result && recordSession != null) {
            recordSession.deleteOutputDir();
        }
        finishWithResult(result);
        releaseSession();
    }

    /**
     * saving is set first so any later stopRecording skips saving. Errors while closing are only
     * printed, and the field is cleared either way.
     */
    private void releaseSession() {
        saving = true;
        try {
            if (recordSession != null) {
                recordSession.closeStreams();
                recordSession.release(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordSession = null;
    }

    /**
     * The result is set before PreviewActivity starts, and finish runs in finally, so the activity
     * closes even if building the preview intent throws. This includes the case where
     * recordSession is null.
     */
    final void finishWithResult(boolean result) {
        try {
            setResultData(result);
            if (result) {
                Intent pIntent = new Intent(this, PreviewActivity.class);

                pIntent.putExtra("path", recordSession.tempVideoPath);
                pIntent.putExtra("imagePath", imagePath);
                RecordSession seg = recordSession.getEncodeSession();
                // Metadata is refreshed before the session is put in the extra so the preview
                // receives current values.
                seg.updateMetadata();
                pIntent.putExtra("box", seg);
                // The preview's result (its movie task) goes to whoever started this recorder.
                pIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(pIntent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Any click except delete first removes a pending delete mark from the current segment and
        // redraws the progress view.
        if (id != R.id.delete) {
            // 其它控件隐藏删除片段
            if (recordSession != null) {
                Segment part = recordSession
                        .getCurrentRecord();
                if (part != null && part.deleted) {
                    part.deleted = false;
                    deleteToggle.setChecked(false);
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                }
            }
        }
        if (id == R.id.record) {
            if (recording) {
                recordingHeld = false;
                stopRecording();
            } else {
                startRecording(false);
            }
        } else if (id == R.id.flash) {
            // Only on devices that report a flash, this switches between torch and off and applies
            // cameraParams to the camera.
            boolean hasSupport = getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);
            if (hasSupport) {
                if (flashOn) {
                    flashOn = false;
                    flashButton.setSelected(false);
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else {
                    flashOn = true;
                    flashButton.setSelected(true);
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(cameraParams);
            }
        } else if (id == R.id.reverse) {
            // toggle the camera between front and back
            facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK;
            startCamera();
            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 前摄像头不显示闪光灯按钮
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
                // 后摄像头恢复已打开的闪光灯
                if (flashOn) {
                    cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParams);
                }
            }

        } else if (id == 2131558496) {
            onBackPressed();
        } else if (id == R.id.delete) {// 片段删除
            if (recordSession != null) {
                Segment part = recordSession
                        .getCurrentRecord();
                if (part != null) {
                    Log.e("RecordActivity",
                            "delete part with:" + part.getDuration() / 1000L);
                    if (part.deleted) {
                        part.deleted = false;
                        recordSession.restoreSession();
                        deleteToggle.setChecked(false);
                    } else {
                        part.deleted = true;
                        deleteToggle.setChecked(true);
                    }
                } else {
                    // With no current segment, only snapshotPending is set.
                    snapshotPending = true;
                }

                if (progressView != null) {
                    progressView.invalidate();
                }

                // The duration is recomputed so the record button and pressState follow the new
                // total.
                updateRecordState();
            }
        }
    }

    /**
     * The bright-screen wake lock keeps the display on while on this screen, and the screen size
     * is read before bindViews starts the camera.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videorecorder);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
        wakeLock.acquire();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        initHandler();
        bindViews();
    }

    private void bindViews() {
        thumbnail = (ImageView) findViewById(R.id.thumbnail_recorder);
        progressView = (ProgressView) findViewById(R.id.progressbar);
        backButton = (Button) findViewById(2131558496);
        deleteToggle = (CheckedTextView) findViewById(R.id.delete);
        recordButton = (Button) findViewById(R.id.record);
        flashButton = (Button) findViewById(R.id.flash);
        switchButton = (Button) findViewById(R.id.reverse);
        loopCheckBox = (CheckBox) findViewById(R.id.play_loop_switch);
        loopCheckBox.setOnCheckedChangeListener(new ToggleVisibilityListener(
                this));

        deleteToggle.setOnClickListener(this);
        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        // The camera-switch button is made visible only when the device reports a front camera.
        boolean hasSupport = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FRONT);
        if (hasSupport) {
            switchButton.setVisibility(View.VISIBLE);
        }

        startCamera();
    }

    /**
     * A failed or discarded result returns RESULT_CANCELED with an empty Intent; success returns
     * RESULT_OK with resultUri as its data.
     */
    private void setResultData(boolean success) {
        Intent dataIntent = new Intent();
        int resultCode = RESULT_CANCELED;

        if (success) {
            resultCode = RESULT_OK;
            dataIntent.setData(resultUri);
        }
        setResult(resultCode, dataIntent);
    }

    private void startCamera() {
        // Camera start is handed to RecorderInitTask with the argument "start", and the task
        // receives this activity.
        new RecorderInitTask(this).execute(new String[]{"start"});
    }

    /***
     * 开始录制
     */
    final void startRecording(boolean isFrontRecord) {
        recording = true;
        startTime = System.currentTimeMillis();
        hasRecorded = true;

        recordSession.startRecorderThread();
        recordSession.startRecording();
    }

    /**
     * 打开摄像头
     */
    final boolean openCamera() {
        try {
            // Camera.getNumberOfCameras and getCameraInfo exist only from API 9, so older devices
            // skip the facing search.
            if (Build.VERSION.SDK_INT > 8) {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == facing) {
                        cameraId = i;
                    }
                }
            }
            stopPreview();
            if (camera != null) {
                camera.release();
            }

            if (cameraId >= 0) {
                openedCamera = Camera.open(cameraId);
            } else {
                openedCamera = Camera.open();
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Shows the value with a percent sign and as bar progress; for example, 40 shows "40%".
     */
    void updateProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    final void initSession() {
        // The frame rate comes from buildRecordConfig(cameraIndex). The session starts at a fixed
        // 640x480, and setupCamera later reports the real preview size through
        // onPreviewSizeChanged.
        outputPath = cn.com.rallato.ii.util.SystemUtils
                .getVideoFilePath(this);
        frameRate = cn.com.rallato.ii.util.SystemUtils
                .buildRecordConfig(cameraIndex).getFrameRate();
        recordSession = new FrameRecorder(outputPath, 640, 480,
                Camera.CameraInfo.CAMERA_FACING_FRONT);
        // ProgressView and updateRecordState share this same RecordSession object, so both see the
        // same segments.
        segmentBox = recordSession.getEncodeSession();
        progressView.setData(segmentBox);
    }

    /**
     * Shows the discard-confirmation dialog with type 2, and RecorderDispatchHandler receives the
     * user's choice.
     */
    private void confirmDiscard() {
        cn.com.rallato.ii.util.SystemUtils.showDialog(this, "提示",
                "确定要放弃本视频吗？", 2, new RecorderDispatchHandler(this));
    }

    /**
     * Without a camera, the activity finishes. Otherwise, this picks a preview size, frame rate,
     * orientation and focus mode in cameraParams, then applies them all in one setParameters call.
     */
    final void setupCamera() {
        if (camera == null) {
            finish();
            return;
        }
        List<Camera.Size> sizes = cn.com.rallato.ii.util.SystemUtils
                .getSupportedPreviewSizes(camera);
        if (sizes != null && sizes.size() > 0) {

            Collections.sort(sizes, new CameraSizeComparator());
            Camera.Size winnerSize = null;

            // An exact 640x480 match wins. Without one, the middle of the sorted list is used; for
            // example, with 7 sizes it takes index 3.
            if (sizeIndex == -1) {
                boolean found = false;
                for (int i = 0; i < sizes.size(); i++) {
                    winnerSize = sizes.get(i);
                    if (winnerSize != null) {
                        if (winnerSize.width == 640
                                && winnerSize.height == 480) {
                            found = true;
                            break;
                        } else {
                            winnerSize = null;
                        }
                    }
                }
                if (!found) {
                    int towardMiddle = sizes.size() / 2;
                    if (towardMiddle >= sizes.size()) {
                        towardMiddle = sizes.size() - 1;
                    }
                    winnerSize = sizes.get(towardMiddle);
                }
            } else {
                // An out-of-range sizeIndex is clamped; for example, 9 with 5 sizes becomes 4, and
                // the field keeps the clamped value.
                if (sizeIndex >= sizes.size()) {
                    sizeIndex = sizes.size() - 1;
                }
                winnerSize = sizes.get(sizeIndex);
            }

            if (winnerSize != null) {
                previewWidth = winnerSize.width;
                previewHeight = winnerSize.height;
                cameraParams.setPreviewSize(previewWidth, previewHeight);
                if (recordSession != null) {
                    // The recorder is told the real preview size, replacing the 640x480 it was
                    // created with in initSession.
                    recordSession.onPreviewSizeChanged(previewWidth, previewHeight);
                }
            }
        }

        // frameRate was set by initSession from buildRecordConfig, or is 15 if initSession has not
        // run.
        cameraParams.setPreviewFrameRate(frameRate);

        if (Build.VERSION.SDK_INT > 8) {
            camera.setDisplayOrientation(cn.com.rallato.ii.util.SystemUtils
                    .getCameraDisplayOrientation(this, cameraId));
            List<String> focusModes = cameraParams.getSupportedFocusModes();
            if (focusModes != null) {
                Log.i("video", Build.MODEL);
                // The listed models use continuous-picture focus when it is supported. Others
                // prefer continuous-video, then fixed, each only when supported.
                if ((Build.MODEL.startsWith("GT-I950")
                        || Build.MODEL.endsWith("SCH-I959") || Build.MODEL
                            .endsWith("MEIZU MX3"))
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {

                    cameraParams
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParams
                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                }
            }
        } else {
            // Before API 9 there is no per-camera orientation lookup, so a fixed 90-degree
            // rotation is used.
            camera.setDisplayOrientation(90);
        }
        camera.setParameters(cameraParams);
    }

    /**
     * For example, a total of 2500 ms is below 3000, so pressState becomes PRESS and the record
     * button is disabled. At 3000 ms or more, pressState becomes CHANGE, but the button is not
     * re-enabled here. Message 2 goes to handler in both cases.
     */
    private void updateRecordState() {
        durationMs = segmentBox.getTotalDuration();
        if (durationMs < minDurationMs) {
            pressState = RecorderActivityPressState.PRESS;
            minReached = false;
            recordButton.setEnabled(false);
        } else {
            if (durationMs >= minDurationMs) {
                pressState = RecorderActivityPressState.CHANGE;
            }
        }
        handler.sendEmptyMessage(2);
    }

    /**
     * Returns true only when it actually removed a delete mark. onTouch uses this so a tap that
     * clears a mark does not also start a hold.
     */
    private boolean clearSelection() {
        boolean clear = false;
        if (recordSession != null) {
            Segment part = recordSession.getCurrentRecord();
            if (part != null && part.deleted) {
                part.deleted = false;
                deleteToggle.setChecked(false);
                if (progressView != null) {
                    progressView.invalidate();
                }
                clear = true;
            }

        }
        return clear;
    }

    /**
     * saving ensures a recording is saved at most once. Below 200 MB free, only a toast is shown,
     * and a later stop tries again. When not recording, stopping means discarding and exiting.
     */
    private void stopRecording() {
        if (recording) {
            if (!saving) {
                saving = true;
                double freeSpace = cn.com.rallato.ii.util.FileUtils
                        .getFreeSpaceMb();
                if (freeSpace < 200) {
                    Toast.makeText(this, "SD卡空间不足！", Toast.LENGTH_SHORT).show();
                    saving = false;
                } else {
                    new FaceSaveTask(this)
                            .execute(new Void[0]);
                }
            }
        } else {
            exit(false);
        }
    }

    /**
     * PRESS while the total is below minDurationMs and CHANGE once it is reached, as set by
     * updateRecordState.
     */
    RecorderActivityPressState pressState = RecorderActivityPressState.PRESS;
    byte[] frameBuffer = null;
    /**
     * Starts false, so dispatchTouchEvent drops every touch until it is set.
     */
    boolean touchEnabled = false;
    /**
     * Starts true; a delete click with no current segment sets it true again.
     */
    boolean snapshotPending = true;

    /**
     * previewing is cleared first, so repeated calls after the first do nothing.
     */
    public void stopPreview() {
        if (previewing && camera != null) {
            previewing = false;
            camera.stopPreview();
        }
    }

    /**
     * A checked delete toggle only loses its mark. Otherwise, after any recording, a confirmation
     * dialog appears; with nothing recorded, the activity exits with a cancelled result.
     */
    @Override
    public void onBackPressed() {
        if (deleteToggle.isChecked()) {
            clearSelection();
        } else {
            if (hasRecorded) {
                confirmDiscard();
            } else {
                exit(false);
            }
        }
    }

    /**
     * The session is released before the camera. The preview callback is removed before
     * openedCamera is released so no more frames are delivered to it, and the wake lock is
     * released here if onPause has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasRecorded = false;
        releaseSession();
        if (previewSurface != null) {
            previewSurface.stopPreview();
            if (openedCamera != null) {
                openedCamera.setPreviewCallback(null);
                openedCamera.release();
            }
            openedCamera = null;
        }
        frameBuffer = null;
        camera = null;
        previewSurface = null;
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen ends it unless keepAlive is set; the wake lock dropped below is
        // reacquired in onResume.
        if (!keepAlive)
            finish();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(2);
        // onCreate already acquired the lock, so the null check keeps the first resume from
        // acquiring a second one.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordActivity");
            wakeLock.acquire();
        }
    }

    private void initHandler() {
        handler = new RecorderHandler(this);
    }

    Handler handler;

    /**
     * Hold-to-record: a press that clears no mark replaces any pending messages 3 and 4 and
     * schedules 3 after 300 ms. A release within 300 ms cancels it; a release during a held
     * recording sends 4. Once 13000 ms are recorded, any touch stops recording. Every event is
     * consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!touchLocked) {
            if (durationMs < maxDurationMs) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!clearSelection()) {
                            handler.removeMessages(3);
                            handler.removeMessages(4);
                            handler.sendEmptyMessageDelayed(3, 300);
                        }
                        break;
                    case MotionEvent.ACTION_UP: {
                        handler.removeMessages(3);
                        handler.removeMessages(4);
                        if (recordingHeld) {
                            handler.sendEmptyMessage(4);
                        }
                    }
                    break;
                }
            } else {// 时长到了，结束录制
                recordingHeld = false;
                stopRecording();
            }
        }
        return true;
    }

    public void onTest(View v) {
        String cmd = "ffmpeg,-i,/storage/emulated/0/img/v_15.mp4,-i,/storage/emulated/0/img/v_vp.mp4,-i,/storage/emulated/0/img/vhue.mp4,-filter_complex,'[0:0] [0:1] [0:2] [1:0] [1:1] [1:2] [2:0] [2:1] [2:2] concat=n=3:v=1:a=2 [v] [a1] [a2]' -map '[v]' -map '[a1]' -map '[a2]',/storage/emulated/0/img/concat_output.mp4";
        // The command is split on commas only, so each comma-separated piece, spaces included,
        // becomes one element of the argument array given to Vkit.run.
        String[] cmds = cmd.split(",");
        Vkit.run(cmds);
    }
}
