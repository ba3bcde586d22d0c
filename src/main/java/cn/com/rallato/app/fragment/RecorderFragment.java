/*
 * Sets up a recording screen: a camera preview bound to a FrameRecorder, and a progress bar that
 * shows the recorder's session. The recorder is created once, with its thread started, on the
 * first view. onCreate stores the display size in static fields. onCreateView binds the buttons
 * and progressView before setupCamera, which needs them to build the recorder and set button
 * visibility. onDestroy releases the recorder if one was made.
 */
package cn.com.rallato.app.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.FrameRecorder;
import cn.com.rallato.app.activity.RecordListener;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ui.view.CameraView;
import cn.com.rallato.ui.view.ProgressView;

import java.io.File;

public class RecorderFragment extends Fragment implements View.OnClickListener, RecordListener {
    /**
     * Static, so the size read in the latest onCreate is shared by all instances; 480x800 holds
     * only until then.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    int previewHeight;
    private Button recordButton;
    private Button flipButton; // 相机反转朝向的按钮
    private Button cancelButton;
    private EditText descriptionInput; // 描述输入框
    private CameraView cameraView; // 实例化摄像机控件
    private boolean started = false; // 用于记录摄像机的状态
    private FrameRecorder recorder;
    private RelativeLayout container = null; // 提供预览容器
    /**
     * Set after the first setupCamera, so a later view reuses the same recorder and session
     * instead of starting another thread.
     */
    private boolean prepared = false;
    int cameraId;
    private String outputPath;
    private ProgressView progressView;
    private RecordSession recordData;

    /**
     * The recorder is created once per instance, even when onCreateView repeats; a new view's
     * progress bar is given its session.
     */
    private void setupCamera(View view) {
        if (!prepared) {
            initRecorder();
            prepared = true;
        } else {
            progressView.setData(recordData);
        }

        // The flip button is only ever made visible here, and only on devices with a front camera;
        // otherwise it keeps its layout visibility.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            flipButton.setVisibility(View.VISIBLE);
        }

        cameraView = (CameraView) view.findViewById(R.id.camera_view);
        cameraView.setRecoder(recorder);
        // Scales the preview to the screen width and keeps the camera's ratio. For a
        // 720-pixel-wide screen and a 640x480 preview, previewHeight is 720 * 640 / 480 = 960.
        previewHeight = (int) (screenWidth * (cameraView.previewWidth / (cameraView.previewHeight * 1.0f)));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, previewHeight);
        // Negative for a preview taller than it is wide; with the numbers above the margin is 720
        // - 960 = -240.
        params.topMargin = screenWidth - previewHeight;
        cameraView.setLayoutParams(params);
        // The record button is hidden only when cameraId is 1 and is shown for any other value.
        if (cameraId==1)
        {
            recordButton.setVisibility(View.GONE);
        }
        else
        {
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    private void initRecorder() {
        // outputPath is fixed when the recorder is created and is not changed afterwards in this
        // class.
        outputPath = SystemUtils.getVideoFilePath(getActivity().getApplicationContext());
        recorder = new FrameRecorder(outputPath, 640, 480, 1);
        recorder.setRecordListener(this);
        recordData = recorder.getEncodeSession();
        // This needs progressView to be bound already, which onCreateView does before calling
        // setupCamera.
        progressView.setData(recordData);
        startRecorder();
    }

    private void startRecorder() {
        recorder.startRecorderThread();
        started = true;
    }

    @Override
    public void onFileSaved(File file) {
    }

    @Override
    public boolean onBitmapCaptured(Bitmap bitmap) {
        return false;
    }

    @Override
    public void onClick(View v) {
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
        View view = inflater.inflate(R.layout.record, container, false);
        this.container = (RelativeLayout) view.findViewById(R.id.et_details);
        recordButton = (Button) view.findViewById(R.id.record_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        flipButton = (Button) view.findViewById(R.id.flip_button);
        progressView = (ProgressView) view.findViewById(R.id.progress_view);
        setupCamera(view);
        recordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        descriptionInput = (EditText) view.findViewById(R.id.description_input);
        return view;
    }

    /**
     * Stops the recorder thread that initRecorder started.
     */
    @Override
    public void onDestroy() {
        // recorder is assigned only in initRecorder, so it is still null if no view was ever
        // created.
        if (recorder != null) {
            recorder.release(false);
        }
        super.onDestroy();
    }

}
