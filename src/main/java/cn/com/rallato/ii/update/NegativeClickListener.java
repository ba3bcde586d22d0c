/*
 * Cancel-button handler that only dismisses the update dialog it was built for, whichever button
 * fired.
 */
package cn.com.rallato.ii.update;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final UpdateDialog dialog;

	NegativeClickListener(final UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
