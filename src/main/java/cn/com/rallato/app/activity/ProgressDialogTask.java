/*
 * Saves the recorder's current frame in the background while a progress dialog on MainActivity1
 * tracks it, then opens the preview. The recorder reports through onProgress, which republishes
 * each value so AsyncTask delivers it to activity.updateProgress on the UI thread; the value 30
 * also sends message 9 to uiHandler. onPreExecute sets activity.saving, which makes
 * TouchGestureListener ignore touches. onPostExecute dismisses the dialog and calls
 * openPreview(true).
 */
package cn.com.rallato.app.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.rallato.app.R;

public class ProgressDialogTask extends AsyncTask<Void, Integer, Void> implements ProgressListener {
    final MainActivity1 activity;

    public ProgressDialogTask(MainActivity1 activity) {
        this.activity = activity;
    }

    protected Void runProcess(Void... msgs) {
        if (activity.recorder != null && activity.cameraView.hasRecorded) {
            activity.cameraView.hasRecorded = false;
        }
        // Passing this task lets the recorder's progress callbacks reach onProgress.
        activity.recorder.saveCurrentFrame(this);
        // Published after saveCurrentFrame returns, so the bar ends at 100 whatever values the
        // recorder reported.
        this.publishProgress(100);
        return null;
    }

    @Override
    public void onProgress(int progress) {
        this.publishProgress(progress);
        // Only an exact value of 30 sends the message; a recorder that jumps from 25 to 35 never
        // triggers it.
        if (progress == 30) {
            activity.uiHandler.sendEmptyMessage(9);
        }
    }

    protected void onProcessDone(Void msgs) {
        activity.progressDialog.dismiss();
        activity.openPreview(true);
    }

    protected void updateProgress(Integer... progress) {
        // Each publishProgress call here passes one value, so only progress[0] is read.
        activity.updateProgress(progress[0]);
    }

    @Override
    protected Void doInBackground(Void... msgs) {
        return runProcess(msgs);
    }

    @Override
    protected void onPostExecute(Void msgs) {
        onProcessDone(msgs);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    @Override
    protected void onPreExecute() {
        activity.saving = true;
        activity.progressDialog = new Dialog(activity, 2131165189);
        Window window = activity.progressDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 240 by 80 dp converted to pixels; density 2.0 gives 480 by 160.
        lp.width = (int) (240 * activity.getResources().getDisplayMetrics().density);
        lp.height = (int) (80 * activity.getResources().getDisplayMetrics().density);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Outside touches cannot dismiss the dialog; it closes in onProcessDone.
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setContentView(2130903061);
        activity.progressText = (TextView) activity.progressDialog.findViewById(R.id.recorder_progress_progresstext);
        activity.progressBar = (ProgressBar) activity.progressDialog.findViewById(R.id.recorder_progress_progressbar);
        activity.progressDialog.show();
        super.onPreExecute();
    }
}
