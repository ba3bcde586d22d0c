/*
 * Gate between ChangeHeadActivity's face upload and the next request. It checks the result, the
 * tag, the JSON status and fileName in turn, and stops at the first problem. Otherwise it reduces
 * the name to a bare file name for the activity's next step.
 */
package cn.com.rallato.app.activity;

import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.app.R;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;
import cn.com.rallato.ii.util.ToastUtil;

import org.json.JSONObject;

/**
 * First upload step: on success, passes the returned file name to uploadVideo.
 */
class HeadFaceUploadCallback implements RequestCallback {
	final ChangeHeadActivity activity;
	
	HeadFaceUploadCallback(ChangeHeadActivity activity){
		this.activity = activity;
	}
	@Override
	public void onComplete(RequestInfo requestInfo) {
		// Every failure path logs, shows a toast and dismisses progress before returning.
		if (requestInfo.result == null) {
			Log.e("g.g", "upload face imge failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
		// A reply whose tag differs from the current SequenceId.sequenceId is treated as a
		// failure, even if its body reports success.
		if (requestInfo.tag != SequenceId.sequenceId) {
			Log.e("g.g", "upload face imge failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
		JSONObject json = ((JsonResult) requestInfo.result).json;
		if (json == null || !"success".equals(json.optString("result"))) {
			Log.e("g.g", "upload face imge failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}

		String imgName = json.optString("fileName");
		if (TextUtils.isEmpty(imgName)) {
			Log.e("g.g", "upload face imge failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
		Log.e("g.g", "imgName=" + imgName);
		if (imgName.startsWith("http://")) {
			int index = imgName.lastIndexOf("/");
			if (index != -1) {
				imgName = imgName.substring(index + 1);
			}
		}
		activity.uploadVideo(imgName);
	}
}
