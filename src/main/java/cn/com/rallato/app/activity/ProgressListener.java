/*
 * Callback through which saveCurrentFrame reports percent progress, with -1 for failure.
 */
package cn.com.rallato.app.activity;

public interface ProgressListener
{
	 void onProgress(int percent);
}
