/*
 * Download callback for the in-place update download. While bytes arrive it moves a horizontal
 * progress dialog forward. On success it opens the saved file with the package installer, and on
 * failure or a missing file it shows a toast. The directory and file name must match the target
 * that UpdateDialog.download gave the downloader, or success would look for the wrong file.
 */
package cn.com.rallato.ii.update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.download.DownloadCallback;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.util.ToastUtil;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;

class DownloadProgressListener implements DownloadCallback {
	final UpdateDialog dialog;
	private final File directory;
	private final String fileName;
	private final ProgressDialog progressDialog;

	DownloadProgressListener(final UpdateDialog dialog,
			final ProgressDialog progressDialog, final File directory,
			final String fileName) {
		this.dialog = dialog;
		this.progressDialog = progressDialog;
		this.directory = directory;
		this.fileName = fileName;
	}

	@Override
	public void onLoading(long total, long current, DownloadInfo info) {
		// The max is set again on every tick from the file length; the int casts truncate lengths
		// above Integer.MAX_VALUE.
		this.progressDialog.setMax((int) info.getFileLength());
		this.progressDialog.setProgress((int) current);
	}

	@Override
	public void onStart(DownloadInfo info) {
	}

	@Override
	public void onFailure(HttpException error, String msg, DownloadInfo info) {
		ToastUtil.show(this.dialog.activity, R.string.update_download_failed);
	}

	@Override
	public void onSuccess(DownloadInfo info) {
		// Rebuilds the download target path, because the file may be gone by the time success is
		// reported.
		File apk = new File(this.directory, this.fileName);
		if (apk.exists()) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The package-archive MIME type routes the file to the system installer, and a file
			// Uri points at the cached copy.
			install.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			this.dialog.activity.startActivity(install);
		} else {
			ToastUtil.show(this.dialog.activity,
					R.string.download_file_deleted);
		}
	}

	@Override
	public void onCancelled(DownloadInfo info) {
		// ignore
	}
}
