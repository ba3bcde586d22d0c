/*
 * Click handler for a dialog's positive button: it posts a message with what 1 to the optional
 * handler, then dismisses the dialog.
 */
package cn.com.rallato.ii.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class DialogPositiveListener implements View.OnClickListener{
	private final Handler handler;
	private final Dialog dialog;

	DialogPositiveListener(Handler handler, Dialog dialog){
		this.handler = handler;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		if (this.handler != null) {
			Message message = this.handler.obtainMessage();
			// 1 marks the positive choice; the negative listener sends 0.
			message.what = 1;
			this.handler.sendMessage(message);
		}
		dialog.dismiss();
	}
}
