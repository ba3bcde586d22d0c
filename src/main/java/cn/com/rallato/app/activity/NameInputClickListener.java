/*
 * Handles both buttons of a name-entry dialog: the positive button forwards a non-empty name from
 * the EditText to activity.updateUserInfo, and the negative button dismisses the dialog.
 */
package cn.com.rallato.app.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

class NameInputClickListener implements DialogInterface.OnClickListener {
    final MyInfoActivity activity;
    private final EditText input;

    NameInputClickListener(MyInfoActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String name = input.getText().toString();
            // TextUtils.isEmpty rejects only null or zero length, so a name made only of spaces
            // such as "  " is still sent.
            if (!TextUtils.isEmpty(name)) {
                activity.updateUserInfo(name);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        }
    }
}
