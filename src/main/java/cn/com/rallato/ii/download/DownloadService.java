/*
 * Downloads the file named by the url extra into the cache directory through one process-wide
 * DownloadManager, then opens the saved file with the package installer. Each start passes its
 * startId to the callbacks, and success, failure and cancellation all call stopSelf with it. That
 * call stops the service only if no later start has arrived.
 */
package cn.com.rallato.ii.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.com.rallato.ii.util.MediaUtils;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

/**
 * Holds the app's DownloadManager. Started with a "url" (and its "length"), it downloads that
 * new version of the app into the cache folder and opens it for install.
 */
public class DownloadService extends Service {

	/**
	 * Created lazily by getDownloadManager and kept for the whole process.
	 */
	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Takes everything after the last slash, so a url ending in /v2.apk saves as v2.apk; with
		// no slash, lastIndexOf gives -1 and the whole url becomes the name.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		File target = new File(MediaUtils.getCacheDirectory(this), fileName);
		try {
			getDownloadManager(this).download(intent.getLongExtra("length", 0), HttpMethod.GET, url,
					fileName, target.getPath(), true, false, new DownloadCallback() {
						public void onStart(DownloadInfo info) {
						}

						public void onLoading(long total, long current, DownloadInfo info) {
						}

						public void onSuccess(DownloadInfo info) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							// Needed because the activity is started from a Service context, which
							// has no task of its own.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setDataAndType(Uri.fromFile(new File(info.getFileSavePath())),
									"application/vnd.android.package-archive");
							startActivity(install);
							stopSelf(startId);
						}

						public void onFailure(HttpException error, String msg, DownloadInfo info) {
							stopSelf(startId);
						}

						public void onCancelled(DownloadInfo info) {
							stopSelf(startId);
						}
					});
		} catch (DbException e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}
}
