/*
 * Stops the RecordButtonMsg's recorder whenever the dialog it listens to is dismissed.
 */
package cn.com.rallato.ui.view;

import android.content.DialogInterface;

class RecordDismissListener implements DialogInterface.OnDismissListener {
	final RecordButtonMsg recordButton;

	RecordDismissListener(RecordButtonMsg msg) {
		recordButton = msg;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		recordButton.stopRecorder();
	}
}
