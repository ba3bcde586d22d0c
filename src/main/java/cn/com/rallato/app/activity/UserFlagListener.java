/*
 * Slide switch listener in UserInfoActivity that sends the switch's new state as a friend profile
 * setting. The setting is for buddyParams.pUserId on behalf of the current user, and
 * UserFlagResultCallback handles the reply.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ii.widget.SlideListener;

class UserFlagListener implements SlideListener {
	final UserInfoActivity activity;

	UserFlagListener(UserInfoActivity activity){
		this.activity = activity;
	}
	@Override
	public void onSwitch(boolean on) {
		// When buddyParams is null, the switch change is never sent.
		if (this.activity.buddyParams != null) {
			RequestLauncher.setFriendProfile(this.activity, UserPrefs.getUserId(),
					this.activity.buddyParams.pUserId, on,
					new UserFlagResultCallback(this));
		}
	}
}
