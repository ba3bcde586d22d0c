/*
 * Handles the reply for SettingsActivity's request. After dismissing the dialog, it parses the
 * bytes as a ProfileResponse and calls logout only when the code is 0. A missing body, a parse
 * error or any other code shows the message instead.
 */
package cn.com.rallato.app.activity;

import com.google.protobuf.InvalidProtocolBufferException;

import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import com.app.proto.messages.ProfileResponse;

class LogoutCallback implements RequestCallback {

	LogoutCallback(SettingsActivity settingsactivity) {
		activity = settingsactivity;
	}

	final SettingsActivity activity;

	@Override
	public void onComplete(RequestInfo requestinfo) {
		boolean flag = false;
		activity.dismissDialog();
		byte abyte0[] = (byte[]) requestinfo.result;
		if (abyte0 == null) {
			flag = true;
		} else {
			ProfileResponse profileResponse = null;
			try {
				profileResponse = ProfileResponse.parseFrom(abyte0);
				int i = profileResponse.getCode();
				if (i != 0) {
					flag = true;
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
				flag = true;
			}
		}
		if (flag)
			activity.showMessage();
		else
			activity.logout();
	}
}
