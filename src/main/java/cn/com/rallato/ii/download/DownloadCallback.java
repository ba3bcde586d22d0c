package cn.com.rallato.ii.download;

import com.lidroid.xutils.exception.HttpException;

/**
 * Steps of one download, called on the UI thread.
 */
public interface DownloadCallback {

	void onStart(DownloadInfo info);

	void onLoading(long total, long current, DownloadInfo info);

	void onSuccess(DownloadInfo info);

	void onFailure(HttpException error, String msg, DownloadInfo info);

	void onCancelled(DownloadInfo info);
}
