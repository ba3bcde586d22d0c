/*
 * Handles the reply to a feedback submission. A missing reply or a non-zero code shows a failure
 * toast and keeps the screen open. Code 0 shows a success toast and closes the FeedBackActivity.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.app.R;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.ToastUtil;

import com.app.proto.messages.ProfileResponse;

class FeedbackCallback implements RequestCallback {
	final FeedBackActivity activity;
	
	FeedbackCallback(FeedBackActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onComplete(RequestInfo requestInfo) {
		byte[] data = (byte[]) requestInfo.result;
		if (data == null) {
			ToastUtil.show(this.activity, R.string.failure);
			return;
		}

		try {
			ProfileResponse response = ProfileResponse.parseFrom(data);
			int code = response.getCode();
			if (code != 0) {
				ToastUtil.show(this.activity, R.string.failure);
				return;
			}
			ToastUtil.show(this.activity, R.string.success);
			this.activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
