package cn.com.rallato.im.service;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import cn.com.rallato.ii.parcel.ChatMessage;

import java.io.File;

public class MLoader extends AsyncTaskLoader
{
	private static final String LOG_TAG = null;
	public ChatMessage result;
	private ServiceMarker task;
	
	/**
	 * Returns null and clears result when the computed path does not exist, or when there is no
	 * message (result) to give the path to.
	 */
	public ChatMessage loadFile()
	{
		Log.e(LOG_TAG, "loadInBackground ");
		String filepath = dataSource.compute();
		File file = new File(filepath);
		if (file.exists() && result != null)
		{
			result.path = filepath;
		} else
		{
			result = null;
		}
		return result;
	}

	@Override
	public Object loadInBackground()
	{
		return loadFile();
	}

	
	@Override
	protected void onReset()
	{
		// Loading is stopped before result is cleared, so a reset leaves no result behind.
		onStopLoading();
		Log.e(LOG_TAG, "onReset ");
		result = null;
		if (task != null)
			task = null;
	}

	@Override
	protected void onStartLoading()
	{
		Log.e(LOG_TAG, "onStartLoading ");
		// Every start forces a fresh load rather than returning the previous result.
		forceLoad();
	}

	@Override
	protected void onStopLoading()
	{
		cancelLoad();
		Log.e(LOG_TAG, "onStopLoading ");
	}

	Task  dataSource;
	protected MLoader(Context context)
	{
		super(context);
	}
}
