/*
 * Handles the reply to the friend profile setting. On a parsed reply with code 0, it asks
 * ImManager to get the contact for the activity's userId with the flag set to true. A null reply
 * is ignored, a non-zero code does nothing, and a parse failure is only logged.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.ProfileResponse;

class UserFlagResultCallback implements RequestCallback {
	/**
	 * The owner gives access to the UserInfoActivity and its userId.
	 */
	final UserFlagListener owner;

	UserFlagResultCallback(UserFlagListener owner){
		this.owner = owner;
	}

	@Override
	public void onComplete(RequestInfo requestInfo) {
		byte[] data = (byte[]) requestInfo.result;
		if (data != null)
			try {
				ProfileResponse response = ProfileResponse.parseFrom(data);
				int code = response.getCode();
				if (code == 0)
					ImManager.getInstance().getContact(this.owner.activity.userId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
