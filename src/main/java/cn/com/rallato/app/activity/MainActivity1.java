/*
 * Ties a FrameRecorder to the CameraView and ProgressView and polls the take from the UI thread.
 * MainActivity1Handler ticks every 60 ms and calls updateRecordState, which turns elapsed time
 * into handler messages that move pressState. The gesture listener, handlers and tasks read and
 * write these package-private fields directly, so changes here must keep them in step. On teardown
 * the streams close before the recorder is released and the camera is freed.
 */
package cn.com.rallato.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.fragment.HomeFastChat;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ui.view.CameraView;
import cn.com.rallato.ui.view.ProgressView;
import cn.com.rallato.ui.view.SlidingDrawer;

import java.io.IOException;

/**
 * Press-to-record screen: a square camera over the session pages, which sit in a sliding drawer.
 * A long press on the camera records (TouchGestureListener); the bar passes 3 s and the 6 s
 * success mark up to 13 s. Released after a drag down, or touched once the limit is reached, the
 * take's frame is saved and the preview opens; a drag up drops the take.
 */
public class MainActivity1 extends FragmentActivity {

    boolean previewReady = false;
    boolean saving = false;
    long elapsedTime = 0;
    /**
     * Thresholds in milliseconds, compared with the session's total duration. They must stay
     * ordered loosen < success < max for updateRecordState's else-if chain to reach each state.
     */
    int maxRecordMillis = 13000, successMillis = 6000, loosenMillis = 3000;
    MainActivity1PressState pressState = MainActivity1PressState.PRESS;
    int screenHeight;
    CameraView cameraView;
    ProgressView progressView;
    FrameRecorder recorder;
    HomeFastChat fastChatFragment;
    Handler uiHandler = new MainActivity1Handler(this);
    Dialog progressDialog;
    ProgressBar progressBar;
    TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The drawer rests just below the square camera.
        float ratio = screenWidth / (float) screenHeight;

        cameraView = (CameraView) findViewById(R.id.cameraview);
        cameraView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));
        progressView = (ProgressView) findViewById(R.id.progressbar);
        recorder = new FrameRecorder(SystemUtils.getVideoFilePath(this), 640, 480, 1);
        recorder.setRecordListener(new SilentCallback(this));
        cameraView.setRecoder(recorder);
        // The bar draws from the same encode session that updateRecordState reads, so both see the
        // same duration.
        progressView.setData(recorder.getEncodeSession());
        recorder.startRecorderThread();
        previewReady = true;
        TouchGestureListener gestures = new TouchGestureListener(this);
        cameraView.setOnTouchListener(gestures);
        cameraView.setOnLongClickListener(gestures);

        SlidingDrawer drawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
        drawer.setDrawerHandler(findViewById(R.id.drawer_handler));
        drawer.setBackRadio(ratio);
        drawer.setOnDrawerChangedListener(new AlignmentListener(this, ratio));
        fastChatFragment = new HomeFastChat();
        fastChatFragment.setHeight((int) (screenHeight * (1 - ratio)));
        getSupportFragmentManager().beginTransaction().add(R.id.drawer_layout, fastChatFragment).commit();
    }

    /**
     * Sets the CameraView flags after the recorder starts. hasRecorded is never cleared in this
     * class, so back-press asks before discarding from then on.
     */
    final void startRecording() {
        recorder.startRecording();
        cameraView.previewReady = true;
        cameraView.recording = true;
        cameraView.editMode = true;
        cameraView.hasRecorded = true;
    }

    /**
     * recording is cleared before the streams close. Queued tick messages (what 1) are removed so
     * the 60 ms loop stops even if one is pending.
     */
    final void stopRecording() {
        try {
            cameraView.recording = false;
            recorder.closeStreams();
            uiHandler.removeMessages(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Saves the take's frame behind a progress dialog, then opens the preview. */
    final void saveRecording() {
        // stopRecording runs first, so the streams are closed before ProgressDialogTask starts.
        stopRecording();
        new ProgressDialogTask(this).execute();
    }

    /** Past the loosen mark the press may end; past the success mark it counts; at the limit it stops. */
    final void updateRecordState() {
        // Example: at 7000 ms in PRESS, 7000 < 13000 but ≥ 6000, so message 5 is sent. At 13000
        // ms, message 4 is sent whatever the state.
        elapsedTime = recorder.getEncodeSession().getTotalDuration();
        if (elapsedTime >= maxRecordMillis) {
            uiHandler.sendEmptyMessage(4);
        } else if (elapsedTime >= successMillis && pressState != MainActivity1PressState.SUCCESS) {
            uiHandler.sendEmptyMessage(5);
        } else if (elapsedTime >= loosenMillis && pressState == MainActivity1PressState.PRESS) {
            pressState = MainActivity1PressState.LOOSEN;
        }
    }

    final void updateProgress(int progress) {
        // Text and bar get the same value; for example, 45 shows "45%".
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    final void openPreview(boolean preview) {
        // If preview is false, the screen closes instead of opening the preview.
        if (preview) {
            RecordSession session = recorder.getEncodeSession();
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("path", session.getLastSegment().videoPath);
            session.updateMetadata();
            intent.putExtra("box", session);
            startActivityForResult(intent, 0);
        } else {
            finish();
        }
    }

    /** A discarded take's folder is deleted before the screen closes. */
    final void exitRecording(boolean result) {
        if (!result) {
            recorder.deleteOutputDir();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Only a screen that has started recording asks first. Choosing to discard in the dialog
        // reaches MainActivity1DiscardHandler, whose message 1 drops the take.
        if (cameraView.hasRecorded) {
            SystemUtils.showDialog(this, "提示", "确定要放弃本视频吗？", 2, new MainActivity1DiscardHandler(this));
        } else {
            exitRecording(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRecording();
        recorder.release(false);
        cameraView.releaseCamera();
    }
}
