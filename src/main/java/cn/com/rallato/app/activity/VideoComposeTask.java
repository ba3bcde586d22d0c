/*
 * Builds a slideshow video from the numbered JPEGs in the activity's image directory in the
 * background, then returns its path to the caller and finishes the activity.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import cn.com.rallato.fpg.Vkit;

class VideoComposeTask extends AsyncTask<Void, Void, Void>
{
	final FrameSelectActivity activity;
	String frameDir;
	String outputPath;

	VideoComposeTask(FrameSelectActivity activity)
	{
		this.activity = activity;
		frameDir = activity.imageDir.getAbsolutePath();
		outputPath = frameDir + "/tmp.mp4";
	}

	protected Void composeVideo(Void... arg0)
	{
		float step = Float.parseFloat(activity.selectedStep);
		// For example, step "0.5" with 20 frames gives 10 seconds.
		float duration = activity.frameCount * step;

		// An input rate of 1/step shows each image for step seconds.
		String selectedTime = String.format("1/%s", activity.selectedStep);
		
		// Arguments are separated by commas so that the string can be split into an argument
		// array. The music track is turned down to 0.01, the output runs at 6 fps, and it is cut
		// to the slideshow's length.
		String cmd = String.format(
				"ffmpeg,-y,-framerate,%s,-i,%s/img%%d.jpg,-i,%s,-filter_complex,[1:a]volume=volume=0.01,-r,6,-t,%s,%s",
				selectedTime, frameDir,
				PreviewActivity.musicPath,String.format("%s", duration), outputPath);
		
		Log.e("selector", cmd);
		Vkit.run(cmd.split(","));
		return null;
	}

	protected void finishWithResult(Void aVoid)
	{
		super.onPostExecute(aVoid);
		activity.progressBar.setVisibility(View.GONE);

		Intent intent = new Intent();
		// The video path is returned under "dir", and the activity closes with RESULT_OK.
		intent.putExtra("dir", outputPath);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return composeVideo(params);
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		finishWithResult(aVoid);
	}
}
