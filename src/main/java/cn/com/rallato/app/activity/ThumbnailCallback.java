/*
 * Handles the response to a video thumbnail upload and then starts the main media upload in every
 * case. The temporary thumbnail file is deleted first. Only a response that matches
 * SequenceId.sequenceId and reports success passes its fileName to uploadFile; otherwise
 * uploadFile receives null for that name.
 */
package cn.com.rallato.app.activity;

import android.util.Log;

import java.io.File;

import org.json.JSONObject;

import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;

// 视频Thumbnail
class ThumbnailCallback implements RequestCallback {
    final MainActivity activity;

    private final int shareType;
    private final File tempFile;
    private final String shareTo;
    private final String shareText;
    private final String mediaPath;

    ThumbnailCallback(MainActivity activity, File tempFile, String shareTo,
            String shareText, String mediaPath, int shareType) {
        this.activity = activity;
        this.tempFile = tempFile;
        this.shareTo = shareTo;
        this.shareText = shareText;
        this.mediaPath = mediaPath;
        this.shareType = shareType;
    }

    @Override
    public void onComplete(RequestInfo requestInfo) {
        // The temporary file is removed whether or not the thumbnail upload succeeded.
        tempFile.delete();
        String fileName = null;
        if (requestInfo.result != null
                && requestInfo.tag == SequenceId.sequenceId) {
            JsonResult jsonResult = (JsonResult) requestInfo.result;
            JSONObject json = jsonResult.json;
            if (json != null && "success".equals(json.optString("result"))) {
                fileName = json.optString("fileName");
                Log.e("g.g", "video Thumbnail Key is " + fileName);
                // The early return keeps uploadFile from running a second time below.
                activity.uploadFile(shareTo, shareText, mediaPath, shareType, fileName);
                return;
            }
        }
        activity.uploadFile(shareTo, shareText, mediaPath, shareType, fileName);
    }

}
