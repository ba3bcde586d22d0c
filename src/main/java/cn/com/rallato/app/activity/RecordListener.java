/*
 * Callbacks for a finished segment file and for each captured still bitmap.
 */
package cn.com.rallato.app.activity;

import android.graphics.Bitmap;

import java.io.File;

public interface RecordListener
{
	void onFileSaved(File video);
	/**
	 * Return true to keep the bitmap; on false the recorder recycles it.
	 */
	boolean onBitmapCaptured(Bitmap frameBitmap);
}
