/*
 * Acts on the two buttons of a dialog opened from UserInfoActivity, holding the activity so the
 * positive choice can read its userId and close it.
 */
package cn.com.rallato.app.activity;

import android.content.DialogInterface;

import cn.com.rallato.groupavatar.ImManager;

class UnfollowDialogListener implements DialogInterface.OnClickListener {
	final UserInfoActivity activity;

	UnfollowDialogListener(UserInfoActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The positive button removes the buddy, then closes the activity; the negative button
			// only dismisses.
			ImManager.getInstance().deleteBuddy(this.activity.userId);
			// finish runs as soon as deleteBuddy returns; it does not wait on any result that call
			// may report later.
			this.activity.finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.dismiss();
		}
	}
}
