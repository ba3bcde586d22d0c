package cn.com.rallato.app.activity;

import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;

import org.json.JSONObject;

/**
 * Handles the video upload reply. On success it calls register with the face file name and the
 * returned file name. Otherwise it toasts and closes the progress dialog.
 */
class VideoUploadCallback implements RequestCallback {
    private final String faceName;
    final RegisterNamePasswordActivity activity;

    VideoUploadCallback(RegisterNamePasswordActivity registernamepasswordactivity, String faceName) {
        activity = registernamepasswordactivity;
        this.faceName = faceName;
    }

    @Override
    public void onComplete(RequestInfo requestinfo) {
        boolean flag = false;
        // A reply whose tag differs from the current SequenceId.sequenceId counts as a failure.
        if (requestinfo.result != null && requestinfo.tag == SequenceId.sequenceId) {
            JSONObject jsonobject = ((JsonResult) requestinfo.result).json;
            if (jsonobject != null && "success".equals(jsonobject.optString("result"))) {
                String s = jsonobject.optString("fileName");
                if (!TextUtils.isEmpty(s)) {
                    Log.e("g.g", (new StringBuilder("AudName=")).append(s).toString());
                    // keep only the file name when a full URL is returned
                    if (s.startsWith("http://")) {
                        // For example, a value ending in /dir/clip.mp4 becomes clip.mp4.
                        int i = s.lastIndexOf("/");
                        if (i != -1) {
                            s = s.substring(i + 1);
                        }
                    }
                    activity.register(faceName, s);
                    flag = true;
                }
            }
        }
        // Reached on any failure, including an empty file name. On success the progress stays open
        // while register runs.
        if (!flag) {
            Log.e("g.g", "upload video failure");
            ToastUtil.show(activity, 0x7f060055);
            activity.dismissProgress();
        }
    }
}
