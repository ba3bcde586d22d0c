/*
 * Saves one captured preview frame as a rotated square JPEG, then starts final video encoding
 * while a progress dialog shows how far it has got. onPreExecute builds and shows the dialog on
 * the UI thread, and doInBackground runs processFrames, which calls saveFace. Each publishProgress
 * value reaches activity.updateProgress through onProgressUpdate, and onPostExecute dismisses the
 * dialog and finishes the activity. The task shares RecorderActivity's flags: keepAlive and
 * touchLocked are set at start, keepAlive is cleared after processing, and snapshotPending and
 * imagePath report the outcome.
 */
package cn.com.rallato.app.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.SavedFrames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FaceSaveTask extends AsyncTask<Void, Integer, Void> {

    final RecorderActivity activity;

    public FaceSaveTask(RecorderActivity activity) {
        this.activity = activity;
    }

    private void saveFace(SavedFrames savedFrames) {
        this.publishProgress(10);
        // The file name is fixed, so each save replaces the previous face image in outputPath.
        final String path = activity.outputPath + "/" + "face" + ".jpg";
        /* convert the NV21 preview frame to JPEG */
        YuvImage yuvImage = new YuvImage(savedFrames.data, ImageFormat.NV21, activity.previewWidth, activity.previewHeight, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.publishProgress(20);
        try {
            final File targetFile = new File(path);
            if (!targetFile.exists()) {
                // createNewFile only makes sure the file exists; its content is replaced later by
                // the FileOutputStream opened on the same path.
                targetFile.createNewFile();
            }
            // The rectangle covers the whole frame, matching the previewWidth by previewHeight
            // dimensions the YuvImage was built with.
            yuvImage.compressToJpeg(new Rect(0, 0, activity.previewWidth, activity.previewHeight), 100, baos);
            byte[] bytes = baos.toByteArray();
            Bitmap orgBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            baos.close();
            this.publishProgress(30);
            Matrix matrix = new Matrix();

            /* rotate by 270 or 90 degrees */
            if (savedFrames.keyFrame) {
                matrix.setRotate(270);
            } else {
                matrix.setRotate(90);
            }

            // Takes a square from the top-left corner whose side equals the decoded height, then
            // applies the rotation with filtering; for a 640×480 frame that is the 480×480 region
            // starting at x 0.
            Bitmap targetBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getHeight(), orgBitmap.getHeight(), matrix, true);
            // Reports a value from 35 to 40, since nextInt(6) returns 0 to 5.
            this.publishProgress(35 + (new Random().nextInt(6)));
            baos = new ByteArrayOutputStream();
            targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
            // Overwrites the file at path with the re-encoded rotated bitmap.
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(bytes);
            fos.close();
            // The bitmaps are recycled only after compress has read targetBitmap's pixels and the
            // bytes are written.
            orgBitmap.recycle();
            targetBitmap.recycle();
            // Sends message 9 to activity.handler, then calls encodeFinalVideo on this background
            // thread.
            activity.handler.sendEmptyMessage(9);
            activity.recordSession.encodeFinalVideo();
            this.publishProgress(90);
            // imagePath is set only on success; snapshotPending is true after any caught IO failure.
            activity.snapshotPending = false;
            activity.imagePath = path;
        } catch (FileNotFoundException e) {
            activity.snapshotPending = true;
            e.printStackTrace();
        } catch (IOException e) {
            activity.snapshotPending = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread. It saves only when frameBuffer is non-null, always clears
     * keepAlive, and resets hasRecorded when a session exists. It publishes 100 in every case, so
     * the bar ends full.
     */
    protected Void processFrames(Void... msgs) {
        if (activity.frameBuffer != null) {
            this.saveFace(activity.recordSession.savedFrames);
        }
        activity.keepAlive = false;
        if (activity.recordSession != null && activity.hasRecorded) {
            activity.hasRecorded = false;
        }
        this.publishProgress(100);
        return null;
    }

    protected void onSaveDone(Void msgs) {
        activity.dialog.dismiss();
        // Finishes with true regardless of the outcome; snapshotPending carries whether saving failed.
        activity.finishWithResult(true);
    }


    /**
     * Each publishProgress call in this task passes a single value, so only values[0] is read.
     */
    protected void onSaveProgress(Integer... values) {
        activity.updateProgress(values[0]);
    }


    @Override
    protected Void doInBackground(Void... msgs) {
        return processFrames(msgs);
    }

    @Override
    protected void onPostExecute(Void msgs) {
        onSaveDone(msgs);
    }

    @Override
    protected void onPreExecute() {
        activity.keepAlive = true;
        activity.touchLocked = true;
        // Every run replaces activity.dialog, the same field onSaveDone dismisses.
        activity.dialog = new Dialog(activity, 2131165189);
        Window window = activity.dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sizes the window to 240 by 80 density-independent pixels; at density 3.0 that is 720 by
        // 240 pixels.
        lp.width = (int) (240 * activity.getResources().getDisplayMetrics().density);
        lp.height = (int) (80 * activity.getResources().getDisplayMetrics().density);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Touches outside do not dismiss the dialog, so it stays until onSaveDone.
        activity.dialog.setCanceledOnTouchOutside(false);
        activity.dialog.setContentView(2130903061);
        // The views are looked up after setContentView, since findViewById searches the layout
        // just set.
        activity.progressText = (TextView) activity.dialog.findViewById(R.id.recorder_progress_progresstext);
        activity.progressBar = (ProgressBar) activity.dialog.findViewById(R.id.recorder_progress_progressbar);
        activity.dialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onSaveProgress(values);
    }
}
