/*
 * Second link of ChangeHeadActivity's upload chain. It carries the face file name from the first
 * upload and checks this upload's reply the same way. On success it passes both names on so the
 * head change can be submitted. Any failed check ends the chain here.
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
 * Passes faceName and the file name returned by this upload to submitHead.
 */
class HeadVideoUploadCallback implements RequestCallback {
	final ChangeHeadActivity activity;
	/**
	 * The face image's name from the earlier upload, already cut to its last path segment there.
	 * It is kept so that submitHead receives both names together.
	 */
	private final String faceName;
	
	HeadVideoUploadCallback(ChangeHeadActivity activity, String faceName){
		this.activity = activity;
		this.faceName = faceName;
	}
	
	@Override
	public void onComplete(RequestInfo requestInfo) {
		// A null result, a tag other than SequenceId.sequenceId, a result other than "success" or an empty fileName
		// each log, show a toast and dismiss progress.
		if (requestInfo.result == null) {
			 Log.e("g.g", "upload video failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
		if (requestInfo.tag != SequenceId.sequenceId) {
			Log.e("g.g", "upload video failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
			
		JSONObject json = ((JsonResult) requestInfo.result).json;
		if (json == null || !"success".equals(json.optString("result"))) {
			Log.e("g.g", "upload video failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
			
		String videoName = json.optString("fileName");
		if (TextUtils.isEmpty(videoName)) {
			Log.e("g.g", "upload video failure");
			ToastUtil.show(this.activity, R.string.submit_failure);
			this.activity.dismissProgress();
			return;
		}
		Log.e("g.g", "AudName=" + videoName);
		if (videoName.startsWith("http://")) {
			int index = videoName.lastIndexOf("/");
			if (index != -1) {
				videoName = videoName.substring(index + 1);
			}
		}
		
		activity.submitHead(faceName, videoName);
	}
}
