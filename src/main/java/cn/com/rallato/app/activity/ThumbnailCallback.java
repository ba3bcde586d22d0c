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

    private final int index;
    private final File tempFile;
    private final String title;
    private final String description;
    private final String extra;

    ThumbnailCallback(MainActivity activity, File tempFile, String title,
            String description, String extra, int index) {
        this.activity = activity;
        this.tempFile = tempFile;
        this.title = title;
        this.description = description;
        this.extra = extra;
        this.index = index;
    }

    @Override
    public void onComplete(RequestInfo requestInfo) {
        // The temp file is deleted first, whatever the response.
        tempFile.delete();
        // The upload always goes ahead. fileName stays null when the result is missing, belongs to
        // another request (its tag is not the current SequenceId), or is not "success".
        String fileName = null;
        if (requestInfo.result != null
                && requestInfo.tag == SequenceId.sequenceId) {
            JsonResult jsonResult = (JsonResult) requestInfo.result;
            JSONObject json = jsonResult.json;
            if (json != null && "success".equals(json.optString("result"))) {
                fileName = json.optString("fileName");
                Log.e("g.g", "video Thumbnail Key is " + fileName);
                activity.uploadFile(title, description, extra, index, fileName);
                return;
            }
        }
        activity.uploadFile(title, description, extra, index, fileName);
    }

}
