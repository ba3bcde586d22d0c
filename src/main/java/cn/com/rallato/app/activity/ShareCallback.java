/*
 * After an upload request completes, builds a share link from the returned file name and opens
 * ShareActivity with it. A ResultCode 2 for the share target is posted on the event bus for every
 * completion, before any checks. The link is built only when the response matches the current
 * SequenceId, reports result success and names a non-empty fileName.
 */
package cn.com.rallato.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.ii.parcel.ResultCode;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;
import cn.com.rallato.ii.share.ShareActivity;
import cn.com.rallato.ii.share.ShareInfo;

import org.json.JSONObject;

// 上传完成后分享
class ShareCallback implements RequestCallback {
    final MainActivity activity;

    private final String shareTo;
    private final String imageUrl;
    private final int shareType;
    private final String photoImg;
    private final String shareText;

    ShareCallback(MainActivity activity, String shareTo, String imageUrl,
            int shareType, String photoImg, String shareText) {
        this.activity = activity;
        this.shareTo = shareTo;
        this.imageUrl = imageUrl;
        this.shareType = shareType;
        this.photoImg = photoImg;
        this.shareText = shareText;
    }

    @Override
    public void onComplete(RequestInfo requestInfo) {
        activity.eventBus.post(new ResultCode(2, shareTo));
        if (requestInfo.result != null
                && requestInfo.tag == SequenceId.sequenceId) {
            JsonResult jsonResult = (JsonResult) requestInfo.result;
            JSONObject json = jsonResult.json;
            if (json != null && "success".equals(json.optString("result"))) {
                String fileName = json.optString("fileName");
                String img = imageUrl;
                if (!TextUtils.isEmpty(fileName)) {
                    String args = null;
                    // Type 2 shares a video. The file name goes in a video argument, plus the
                    // thumbnail name when photoImg is set, and the displayed image stays imageUrl.
                    // Other types share the uploaded image, whose URL is built from the file name.
                    // Example: fileName a.mp4 and photoImg b.jpg give video=a.mp4&photoImg=b.jpg.
                    if (shareType == 2) {
                        args = "video=" + fileName;
                        if (photoImg != null) {
                            args += "&photoImg=" + photoImg;
                        }
                    } else {
                        img = "http://img.vendor.example:80/" + fileName;
                        args = "img=" + fileName;
                    }
                    final String url = "http://203.0.113.10:11080/SpreeCMS/shareMyMsg.pb?" + args;
                    Intent intent = new Intent(activity, ShareActivity.class);
                    ShareInfo shareInfo = new ShareInfo(
                            "", shareText, url, img, false, 4);
                    shareInfo.imageSource = shareType;
                    intent.putExtra("shareInfo", shareInfo);
                    intent.putExtra("shareto", shareTo);
                    activity.startActivity(intent);
                    Log.e("g.g", "share url=" + url);
                }
            }
        }
    }
}
