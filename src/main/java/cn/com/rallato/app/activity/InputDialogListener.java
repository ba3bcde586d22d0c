/*
 * Dialog button handler for a text input in UserInfoActivity. It reads the input's text when the
 * positive button is pressed.
 */
package cn.com.rallato.app.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class InputDialogListener implements DialogInterface.OnClickListener {
	private final EditText input;
	final UserInfoActivity activity;
	
	InputDialogListener(UserInfoActivity activity, EditText input){
		this.activity = activity;
		this.input = input;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative button dismisses here.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The text is read only for the positive button.
			String text = input.getText().toString();
			if (!TextUtils.isEmpty(text)) {
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.dismiss();
		}
	}
}
