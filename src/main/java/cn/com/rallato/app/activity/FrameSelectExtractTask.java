/*
 * Extracts still frames from FrameSelectActivity's video on a background thread, then shows them
 * in the activity's list. doInBackground and onPostExecute only delegate to extractFrames and
 * updateAdapter. AsyncTask's ordering means the adapter is pointed at the image directory only
 * after extractFrames has returned.
 */
package cn.com.rallato.app.activity;

import android.os.AsyncTask;
import android.view.View;

import cn.com.rallato.fpg.Vkit;

class FrameSelectExtractTask extends AsyncTask<Void, Void, Void>
{
	final FrameSelectActivity activity;
	/**
	 * The directory the JPEGs are written to. The adapter reads activity.imageDir instead, so the
	 * two must name the same place for the frames to appear.
	 */
	private final String outputDir;

	FrameSelectExtractTask(FrameSelectActivity activity, String outputDir)
	{
		this.activity = activity;
		this.outputDir = outputDir;
	}

	protected Void extractFrames(Void... arg0)
	{
		// %% leaves a literal %d, so ffmpeg writes img1.jpg, img2.jpg and so on.
		String outdir = String.format("%s/img%%d.jpg", outputDir);
		// Arguments are split on commas, so the paths may hold spaces but not commas. Frames are
		// extracted at 6 per second with the highest JPEG quality.
		String cmd = String.format("ffmpeg,-y,-i,%s,-f,image2,-qscale,1,-r,6,%s", activity.videoPath, outdir);
		Vkit.run(cmd.split(","));
		return null;
	}

	/**
	 * This runs on the UI thread via onPostExecute, after the frames exist on disk.
	 */
	protected void updateAdapter(Void aVoid)
	{
		super.onPostExecute(aVoid);
		activity.progressBar.setVisibility(View.GONE);
		activity.frameListView.setAdapter(activity.frameAdapter);
		activity.frameAdapter.setDirectory(activity.imageDir);
		activity.frameAdapter.notifyDataSetChanged();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return extractFrames(params);
	}

	@Override
	protected void onPostExecute(Void aVoid)
	{
		updateAdapter(aVoid);
	}
}
