/*
 * Dialog fragment that asks the user to take an update and then starts the download. Its arguments
 * carry the message, URL, length and update type. Type 1 offers OK and Cancel, and OK hands the
 * URL to DownloadService. Other types offer only OK and download in place behind a progress
 * dialog, whose listener installs the file. Touches outside never close the prompt, and for type 2
 * Back is blocked as well.
 */
package cn.com.rallato.ii.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.ii.util.MediaUtils;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class UpdateDialog extends DialogFragment {
	/**
	 * Set in onAttach; the listeners use it to show toasts and start the installer.
	 */
	Activity activity;
	int updateType;
	private long length;
	private DownloadManager downloader;

	/**
	 * Shared by the progress dialog and by the type 2 prompt, so Back closes neither.
	 */
	DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

	private Dialog createProgressDialog() {
		final ProgressDialog dialog = new ProgressDialog(this.getActivity(),
				ProgressDialog.THEME_HOLO_DARK);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(R.string.downloading);
		return dialog;
	}

	private Dialog createUpdateDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.update);
		builder.setMessage(this.getArguments().getString("updateMessage"))
				.setPositiveButton(R.string.ok,
						new PositiveClickListener(this));
		if (updateType == 1) {
			builder.setNegativeButton(R.string.cancel,
					new NegativeClickListener(this));
		}
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must be read before createUpdateDialog, which decides from it whether to add the Cancel
		// button.
		updateType = this.getArguments().getInt("updatetype");
		Dialog result = createUpdateDialog();
		if (updateType == 2) {
			result.setCanceledOnTouchOutside(false);
			result.setOnKeyListener(keyListener);
		}
		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the argument is absent, and is passed unchanged to both the
		// downloader and the service.
		this.length = this.getArguments().getLong("length");
		this.downloader = cn.com.rallato.ii.download.DownloadService.getDownloadManager(this.getActivity()
				.getApplicationContext());
	}

	final void download() {
		ProgressDialog dialog = (ProgressDialog) createProgressDialog();
		dialog.show();

		String url = this.getArguments().getString("url");

		File cacheDir = MediaUtils.getCacheDirectory(this.getActivity());
		// Takes the text after the last slash, so a URL ending in /dl/app.apk gives app.apk; any
		// query string stays part of the name.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		String target = cacheDir.getPath() + "/" + fileName;

		try {
			// The listener gets the same directory and name, so it can find the file once the
			// download succeeds.
			this.downloader.download(this.length, HttpMethod.GET, url,
					fileName, target, true, false,
					new DownloadProgressListener(this, dialog, cacheDir,
							fileName));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	final void startDownloadService() {
		Intent intent = new Intent(activity.getApplicationContext(),
				DownloadService.class);
		// The URL and length go to the service as extras under the keys url and length.
		intent.putExtra("url", this.getArguments().getString("url"));
		intent.putExtra("length", this.length);
		this.getActivity().startService(intent);
	}
}
