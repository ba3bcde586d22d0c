/*
 * Key listener that consumes the first Back press on a dialog, so Back cannot close it.
 */
package cn.com.rallato.ii.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

	final UpdateDialog dialog;

	BackKeyListener(final UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the event; repeat events with a count above zero are left
		// unhandled.
		return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
	}

}
