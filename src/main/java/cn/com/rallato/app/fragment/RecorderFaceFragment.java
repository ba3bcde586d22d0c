/*
 * Shows a camera preview that feeds a FrameRecorder; the recorder is created and its thread
 * started the first time a view is built. onCreate stores the display size in static fields, and
 * initCamera uses that width to size the preview. onCreateView must bind progressView before
 * initCamera, because createRecorder hands the recorder's session to it. resumeRecording and
 * stopRecording switch the camera view flags along with the recorder. finishRecording hands the
 * saved clip to a SaveFrameRunnable on a background thread. onDestroy drops pending handler
 * messages, then closes the recorder, then releases the camera.
 */
package cn.com.rallato.app.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.FrameRecorder;
import cn.com.rallato.app.activity.PressState;
import cn.com.rallato.app.activity.ProgressListener;
import cn.com.rallato.app.activity.RecordListener;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ui.view.CameraView;
import cn.com.rallato.ui.view.ProgressView;

import java.io.File;
import java.io.IOException;

public class RecorderFaceFragment extends Fragment implements View.OnClickListener, RecordListener {
    /**
     * Static, so every instance shares the size read in the latest onCreate; 480x800 applies only
     * until an onCreate runs.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    int previewHeight;
    private Button switchButton;
    private Button recordButton;
    CameraView cameraView; // 实例化摄像机控件
    /**
     * Set true by startRecording once the recorder thread is launched; nothing in this class sets
     * it back.
     */
    boolean recorderStarted = false; // 用于记录摄像机的状态
    FrameRecorder recorder;
    private String savePath;
    private RelativeLayout container = null; // 提供预览容器
    private boolean initialized = false;
    int cameraId;
    private String outputPath;
    /** The face snapshot, saved once the clip ends; "" when no frame was captured. */
    String tempPath;
    ProgressView progressView;
    RecordSession recordData;
    ProgressListener recordCallback;
    RecorderActionListener faceCallback;
    public View contentView;
    long recordStart = 0;

    /**
     * The recorder is built only once per instance, even if onCreateView runs again; a new view's
     * progress bar is given its session.
     */
    private void initCamera(View view) {
        if (!initialized) {
            createRecorder();
            initialized = true;
        } else {
            progressView.setData(recordData);
        }
        cameraView = (CameraView) view.findViewById(R.id.camera_view);
        cameraView.setRecoder(recorder);
        // Fits the preview to the screen width and keeps the camera's aspect ratio; the 1.0f keeps
        // the ratio in floating point. With screenWidth 480 and a 640x480 preview, previewHeight
        // is 480 * 640 / 480 = 640.
        previewHeight = (int) (screenWidth * (cameraView.previewWidth / (cameraView.previewHeight * 1.0f)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, previewHeight);
        // Width minus height, which is negative when the preview is taller than it is wide: with
        // 480 and 640 the margin is -160, so the view is pulled up by 160 pixels.
        params.topMargin = screenWidth - previewHeight;
        cameraView.setLayoutParams(params);
    }

    /**
     * These three limits are in milliseconds: 13 s, 6 s and 3 s.
     */
    int maxRecordMillis = 13 * 1000;
    private int warnMillis = 6 * 1000;
    private int minRecordMillis = 3 * 1000;

    private void createRecorder() {
        savePath = SystemUtils.getVideoFilePath(getActivity().getApplicationContext());
        // Records at 640x480 to the path SystemUtils gives; progressView is used two lines down,
        // so it must already be bound.
        recorder = new FrameRecorder(savePath, 640, 480, 1);
        recorder.setRecordListener(this);
        recordData = recorder.getEncodeSession();
        progressView.setData(recordData);
        startRecording();
    }

    private void startRecording() {
        // Called only from createRecorder, so the recorder thread starts with the first view
        // rather than on a button press.
        recorder.startRecorderThread();
        recorderStarted = true;
    }

    final void stopRecording() {
        try {
            // The camera view is marked not ready before the streams close; an IOException from
            // closing is only printed, and the flag stays false either way.
            cameraView.previewReady = false;
            recorder.closeStreams();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void resumeRecording() {
        // Counterpart of stopRecording: restarts the recorder, then raises both camera view flags.
        recorder.startRecording();
        cameraView.recording = true;
        cameraView.previewReady = true;
    }

    final void finishRecording() {
        // outputPath is set only here, so getSavePath returns null until a clip has been finished.
        outputPath = recorder.getCurrentRecord().videoPath;
        // The frame is saved on its own thread, so this method returns before the save is done.
        Thread thread = new Thread(new SaveFrameRunnable(this));
        thread.start();
    }

    public String getSavePath() {
        return outputPath;
    }

    @Override
    public void onFileSaved(File file) {
    }

    @Override
    public boolean onBitmapCaptured(Bitmap bitmap) {
        return false;
    }

    public void setRecordCallback(ProgressListener callback) {
        this.recordCallback = callback;
    }

    public void setFaceCallback(RecorderActionListener callback) {
        this.faceCallback = callback;
    }

    public String getTempPath() {
        return tempPath;
    }

    public String getExtraText() {
        return extraText;
    }

    long startTime;
    int frameWidth;
    int frameHeight;
    /**
     * Stays "" unless other code assigns it.
     */
    String extraText = "";
    Handler handler = new RecorderHandler(this);
    private PressState recordState = PressState.IDLE;
    boolean pauseState = false;
    boolean finished = false;

    /**
     * 录制动作监听
     */
    public RecorderTouchListener touchListener = new RecorderTouchListener(this);


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flip_button:
                cameraView.toggleCamera();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity context = getActivity();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_face, container, false);

        this.container = (RelativeLayout) view.findViewById(R.id.et_details);
        recordButton = (Button) view.findViewById(R.id.record_button);
        switchButton = (Button) view.findViewById(R.id.flip_button);
        progressView = (ProgressView) view.findViewById(R.id.progress_view);
        initCamera(view);
        // The back button gets a new RecorderTouchListener for both touch and long click, separate
        // from the public touchListener field.
        RecorderTouchListener touchHelper = new RecorderTouchListener(this);
        view.findViewById(R.id.back_button).setOnTouchListener(touchHelper);
        view.findViewById(R.id.back_button).setOnLongClickListener(touchHelper);
        recordButton.setOnClickListener(this);
        // With a front camera, the preview switches to camera 1 and the record button is hidden.
        // Without one, the record button keeps its layout visibility and the flip button gets no
        // listener.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchButton.setVisibility(View.VISIBLE);
            cameraView.switchCamera(1);
            cameraId = 1;
            if (cameraId==1)
            {
                recordButton.setVisibility(View.GONE);
            }
            else
            {
                recordButton.setVisibility(View.VISIBLE);
            }
            switchButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {

        // Pending messages with what 1 are removed first, so the handler delivers none after
        // teardown.
        handler.removeMessages(1);
        cameraView.recording = false;
        // Any exception from closing or releasing is printed and swallowed, so the camera below is
        // still released.
        try {
            if (recorder != null) {
                recorder.closeStreams();
                recorder.release(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cameraView != null) cameraView.releaseCamera();
        cameraView = null;
        super.onDestroy();
    }

}
