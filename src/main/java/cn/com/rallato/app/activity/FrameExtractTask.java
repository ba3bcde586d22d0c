/*
 * Extracts the frames of activity.videoPath into numbered JPEG files in framesDir by running an
 * ffmpeg command through Vkit on a background thread, then shows the first page of frames. The
 * loading bar is shown from the background via runOnUiThread. onPostExecute hides the loading bar
 * and reveals framesView.
 */
package cn.com.rallato.app.activity;

import android.os.AsyncTask;
import android.view.View;

import cn.com.rallato.fpg.Vkit;

class FrameExtractTask extends AsyncTask<Void, Void, Void> {
    final PreviewActivity activity;

    FrameExtractTask(PreviewActivity activity) {
        this.activity = activity;
    }

    protected Void extractFrames(Void... msgs) {
        // doInBackground runs off the UI thread, so the visibility change is posted to it.
        activity.runOnUiThread(() -> activity.loadingBar.setVisibility(View.VISIBLE));
        /* extract the video's frames as JPEG images, 6 per second */
        final String commandStr = String.format("ffmpeg,-y,-i,%s,-f,image2,-qscale,1,-r,6,%s",
                activity.videoPath, activity.framesDir.getAbsolutePath() + "/img%d.jpg");
        // The argument array is built by splitting on every comma, so videoPath and the frames
        // directory path must not contain commas.
        final String[] commands = commandStr.split(",");
        Vkit.run(commands);
        return null;
    }


    protected void onExtractDone(Void msgs) {
        super.onPostExecute(msgs);
        // Page 1 is shown with an empty string argument once extraction returns.
        activity.showPage(1, "");
        activity.loadingBar.setVisibility(View.GONE);
        activity.framesView.setVisibility(View.VISIBLE);
    }


    @Override
    protected Void doInBackground(Void... msgs) {
        return extractFrames(msgs);
    }

    @Override
    protected void onPostExecute(Void msgs) {
        onExtractDone(msgs);
    }
}
