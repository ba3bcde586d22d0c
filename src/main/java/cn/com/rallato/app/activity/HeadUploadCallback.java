/*
 * Handles the reply to a head image and face video upload. It first dismisses the activity's
 * progress display. On a code 0 reply it turns the uploaded file names into URLs on the image
 * host, stores them in UserPrefs, posts a Placeholder event on the default EventBus and closes the
 * activity. Missing, non-zero and unparseable replies show the head_faild toast and leave the
 * activity open.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.parcel.Placeholder;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;

import com.google.protobuf.InvalidProtocolBufferException;
import com.app.proto.messages.ProfileResponse;

class HeadUploadCallback implements RequestCallback {
	final ChangeHeadActivity activity;
	private final String headName;
	private final String videoName;
	
	HeadUploadCallback(ChangeHeadActivity activity, String headName, String videoName){
		this.activity = activity;
		this.headName = headName;
		this.videoName = videoName;
	}
	
	@Override
	public void onComplete(RequestInfo requestInfo) {
		// The progress display is dismissed before any check, so every outcome removes it.
		this.activity.dismissProgress();
		byte[] data = (byte[]) requestInfo.result;
		if (data == null) {
			ToastUtil.show(this.activity, R.string.head_faild);
			return;
		}

		try {
			ProfileResponse response = ProfileResponse.parseFrom(data);
			int code = response.getCode();
			if (code != 0) {
				ToastUtil.show(this.activity, R.string.head_faild);
				return;
			}
			// headName becomes the thumbnail URL for the head image; videoName is joined into the
			// face video URL.
			String userHead = StringUtils.buildThumbUrl(
					"http://img.mediahost.example:80/", this.headName);
			String headVideo = StringUtils.joinPath(
					"http://img.mediahost.example:80/", this.videoName);
			// The prefs are written before the event is posted, so a subscriber that reads them
			// while handling the event finds the new URLs.
			UserPrefs.setHeadImageUrl(userHead);
			UserPrefs.setFaceVideo(headVideo);

			de.greenrobot.event.EventBus.getDefault().post(new Placeholder());
			this.activity.finish();
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
			ToastUtil.show(this.activity, R.string.head_faild);
		}
	}
}
