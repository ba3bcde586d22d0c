/*
 * Click handler for a dialog's negative button: it posts a message with what 0 to the optional
 * handler, then dismisses the dialog.
 */
package cn.com.rallato.ii.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class DialogNegativeListener implements View.OnClickListener{
	private final Handler handler;
	private final Dialog dialog;

	DialogNegativeListener(Handler handler, Dialog dialog){
		this.handler = handler;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (this.handler != null) {
			Message message = this.handler.obtainMessage();
			// 0 marks the negative choice; the positive listener sends 1.
			message.what = 0;
			this.handler.sendMessage(message);
		}
		dialog.dismiss();
	}
}
