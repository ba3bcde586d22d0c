/*
 * Writes the recorded face snapshot and finishes video encoding off the UI thread while a progress
 * dialog is shown. onPreExecute blocks touches and builds the dialog, storing its text and bar on
 * the activity. doInBackground runs processFrames, which may call saveFrame and then clears the
 * saving flag. onPostExecute dismisses the dialog and calls finishOrPreview(true). Progress values
 * pass through publishProgress to showSaveProgress on the UI thread. saveFrame also sends message
 * 9 to activity.handler before encodeFinalVideo, so the bar can keep moving during that call.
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
import cn.com.rallato.app.StoragePaths;
import cn.com.rallato.ii.bean.SavedFrames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FrameSaveTask extends AsyncTask<Void, Integer, Void> {

    public FrameSaveTask(TActivity tactivity) {
        super();
        activity = tactivity;
    }

    @Override
    protected void onPostExecute(Void result) {
        onSaved(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work, so touchBlocked is already set when
        // saving begins.
        activity.touchBlocked = true;
        activity.dialog = new Dialog(activity, 2131165189);
        android.view.Window window = activity.dialog.getWindow();
        WindowManager.LayoutParams windowparams = window.getAttributes();
        // The dialog size is given in dp and converted to pixels, so at density 2.0 it is 480 by
        // 160 px.
        windowparams.width = (int) (240F * activity.getResources()
                .getDisplayMetrics().density);
        windowparams.height = (int) (80F * activity.getResources()
                .getDisplayMetrics().density);
        windowparams.gravity = Gravity.CENTER;
        window.setAttributes(windowparams);
        activity.dialog.setCanceledOnTouchOutside(false);
        activity.dialog.setContentView(2130903061);
        // These widgets are stored on the activity, where RecordHandler's message 9 reads
        // progressBar to step the bar forward.
        activity.progressText = (TextView) activity.dialog
                .findViewById(R.id.recorder_progress_progresstext);
        activity.progressBar = (ProgressBar) activity.dialog
                .findViewById(R.id.recorder_progress_progressbar);
        activity.dialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return processFrames(params);
    }

    private void saveFrame(SavedFrames frames) {
        // Progress goes 10, 20, 30, then a random 35 to 40, then 90. processFrames publishes 100
        // at the end.
        publishProgress(10);
        String dateString = StoragePaths.iiVideoDir;
        String frameDestPathFace = activity.filePath + "/face.jpg";
        // The frame must match previewWidth×previewHeight.
        YuvImage localYuvImage = new YuvImage(frames.data, ImageFormat.NV21,
                activity.previewWidth, activity.previewHeight, null);
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        publishProgress(20);
        try {
            File mFile = new File(frameDestPathFace);
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            // The NV21 frame is compressed to a quality-100 JPEG and decoded back, because
            // YuvImage offers no direct conversion to Bitmap.
            localYuvImage.compressToJpeg(new Rect(0, 0, activity.previewWidth,
                    activity.previewHeight), 100, localByteArrayOutputStream);
            Bitmap localBitmap = BitmapFactory.decodeByteArray(
                    localByteArrayOutputStream.toByteArray(), 0,
                    localByteArrayOutputStream.toByteArray().length);
            localByteArrayOutputStream.close();
            publishProgress(30);

            // square crop of the frame, turned upright
            Matrix localMatrix = new Matrix();
            if (frames.keyFrame)
                localMatrix.setRotate(270);
            else
                localMatrix.setRotate(90);
            // A height-by-height square is taken from the top-left corner and rotated. A 640×480
            // bitmap yields its left 480×480 part, so the bitmap must be at least as wide as it is
            // tall.
            Bitmap rotatedBitmap = Bitmap.createBitmap(localBitmap, 0, 0,
                    localBitmap.getHeight(), localBitmap.getHeight(),
                    localMatrix, true);
            // nextInt(6) returns 0 to 5, giving a progress value from 35 to 40.
            publishProgress(new Random().nextInt(6) + 35);
            ByteArrayOutputStream localByteArrayOutputStream2 = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    localByteArrayOutputStream2);
            FileOutputStream localFileOutputStream2 = new FileOutputStream(
                    frameDestPathFace);
            localFileOutputStream2.write(localByteArrayOutputStream2
                    .toByteArray());
            localFileOutputStream2.close();
            // Both bitmaps are recycled only after their JPEG bytes have been written.
            localBitmap.recycle();
            rotatedBitmap.recycle();
            // Message 9 starts the periodic bar steps on activity.handler before the encoding
            // call.
            activity.handler.sendEmptyMessage(9);
            activity.frameRecorder.encodeFinalVideo();
            publishProgress(90);
            // snapshotPending is cleared and imagePath set only after encoding returns. An IO error sets
            // snapshotPending and leaves imagePath unchanged.
            activity.snapshotPending = false;
            activity.imagePath = frameDestPathFace;
        } catch (FileNotFoundException e) {
            activity.snapshotPending = true;
            e.printStackTrace();
        } catch (IOException e) {
            activity.snapshotPending = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs on the background thread through doInBackground. It returns null because the task has
     * no result, and it publishes 100 whether or not a frame was saved.
     */
    protected Void processFrames(Void... params) {
        // The snapshot is saved only when frameBuffer is set.
        if (activity.frameBuffer != null) {
            this.saveFrame(activity.frameRecorder.savedFrames);
        }
        // RecordHandler's message 1 keeps refreshing while recording or saving is true, so
        // clearing saving lets that loop stop.
        if (activity.frameRecorder != null && activity.saving) {
            activity.saving = false;
        }
        publishProgress(100);
        return null;
    }

    /**
     * Runs on the UI thread and dismisses the dialog that onPreExecute created.
     */
    protected void onSaved(Void result) {
        activity.dialog.dismiss();

        activity.finishOrPreview(true);
    }

    /**
     * Only the first published value is forwarded.
     */
    protected void updateProgress(Integer... params) {
        activity.showSaveProgress(params[0]);
    }

    /**
     * Shared state is read and written through this activity from both the UI thread and the
     * background thread.
     */
    private final TActivity activity;
}
