/*
 * Handles the reply to the face image upload. A success reply with a non-empty fileName passes
 * that name to submitVideo, which starts the next step. Any other outcome logs, toasts and
 * dismisses the progress dialog: a null result, a tag other than the current
 * SequenceId.sequenceId, a non-success result or an empty name.
 */
package cn.com.rallato.app.activity;

import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.SequenceId;

import org.json.JSONObject;

class FaceUploadCallback implements RequestCallback {
    final RegisterNamePasswordActivity activity;
    
    FaceUploadCallback(RegisterNamePasswordActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onComplete(RequestInfo requestinfo) {
        boolean flag = false;
        if (requestinfo.result != null && requestinfo.tag == SequenceId.sequenceId) {
            JSONObject jsonobject = ((JsonResult) requestinfo.result).json;
            if (jsonobject != null && "success".equals(jsonobject.optString("result"))) {
                String s = jsonobject.optString("fileName");
                if (!TextUtils.isEmpty(s)) {
                    Log.e("g.g", (new StringBuilder("imgName=")).append(s).toString());
                    // keep only the file name when a full URL is returned
                    if (s.startsWith("http://")) {
                        int i = s.lastIndexOf("/");
                        if (i != -1) {
                            s = s.substring(i + 1);
                        }
                    }
                    activity.submitVideo(s);
                    // The flag shows that submitVideo has taken over, so the failure branch below
                    // does not also dismiss the dialog.
                    flag = true;
                }
            }
        }
        if (!flag) {
            Log.e("g.g", "upload face imge failure");
            ToastUtil.show(activity, 0x7f060055);
            activity.dismissProgress();
        }
    }

}
