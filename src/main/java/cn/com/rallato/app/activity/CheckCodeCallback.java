/*
 * Decodes the reply bytes as a ProfileResponse and routes the outcome back into
 * RegisterPhoneActivity. The progress dialog is closed before any branch is taken, so it closes on
 * success and failure alike.
 */
package cn.com.rallato.app.activity;

import com.google.protobuf.InvalidProtocolBufferException;

import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import com.app.proto.messages.ProfileResponse;

/**
 * On success it sends message 3 to the activity timer. On failure it only toasts.
 */
class CheckCodeCallback implements RequestCallback {

	CheckCodeCallback(RegisterPhoneActivity registerphoneactivity) {
		activity = registerphoneactivity;
	}
	final RegisterPhoneActivity activity;

	@Override
	public void onComplete(RequestInfo requestinfo) {
		// flag gathers every failure path so that one branch at the end picks between the toast
		// and the timer message. It only ever changes from false to true.
		boolean flag = false;
		activity.dismissProgress();
		byte abyte0[] = (byte[]) requestinfo.result;
		// A null result, a non-zero code and a parse error are all treated as failure.
		if (abyte0 == null) {
			flag = true;
		} else {
			try {
				ProfileResponse profileResponse = ProfileResponse.parseFrom(abyte0);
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
			ToastUtil.show(activity, 0x7f06001b);
		else
			activity.timer.sendEmptyMessage(3);
	}
}
