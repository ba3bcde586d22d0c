/*
 * OK-button handler for the update dialog: it picks a download path from the dialog's update type,
 * then always dismisses the dialog.
 */
package cn.com.rallato.ii.update;

import android.content.DialogInterface;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.ToastUtil;

class PositiveClickListener implements DialogInterface.OnClickListener {

	final UpdateDialog dialog;

	PositiveClickListener(final UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Type 1, the prompt that also has Cancel, hands the download to the background service;
		// every other type downloads in place behind a progress dialog.
		if (this.dialog.updateType == 1) {
			this.dialog.startDownloadService();
			ToastUtil.show(this.dialog.activity, R.string.update_download_start);
		} else {
			this.dialog.download();
		}
		this.dialog.dismiss();
	}

}
