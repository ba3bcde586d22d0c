/*
 * Handles the reply to a password change from ChangePswActivity. Code 0 closes the activity, while
 * a non-zero code or an unparseable reply shows the user_profile_update_failure toast. A null
 * reply does nothing, so the screen stays open with no message.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.app.R;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.ToastUtil;

import com.google.protobuf.InvalidProtocolBufferException;
import com.app.proto.messages.ProfileResponse;

class PasswordChangeCallback implements RequestCallback {
	final ChangePswActivity activity;
	
	PasswordChangeCallback(ChangePswActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onComplete(RequestInfo requestInfo) {
		byte[] data = (byte[]) requestInfo.result;
		if (data != null) {
			try {
				ProfileResponse response = ProfileResponse.parseFrom(data);
				int code = response.getCode();
				if (code != 0) {
					ToastUtil.show(this.activity,
							R.string.user_profile_update_failure);
					return;
				}
				this.activity.finish();
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				ToastUtil.show(this.activity,
						R.string.user_profile_update_failure);
			}
		}
	}
}
