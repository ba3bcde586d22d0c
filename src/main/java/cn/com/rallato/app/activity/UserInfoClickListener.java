/*
 * Click handler that calls restoreLayout on UserInfoActivity for any click on the view it is
 * attached to.
 */
package cn.com.rallato.app.activity;

import android.view.View;

class UserInfoClickListener implements View.OnClickListener {
	final UserInfoActivity activity;
	UserInfoClickListener(UserInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		this.activity.restoreLayout();
	}
}
