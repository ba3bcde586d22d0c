/*
 * Reads the uploaded file name from a request result and forwards it to ImManager.removeGroup
 * together with the group id and name fixed at construction.
 */
package cn.com.rallato.groupavatar;

import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import org.json.JSONObject;

/**
 * Handles an upload result by calling removeGroup with the stored group id and group name.
 */
class AvatarUploadCallback implements RequestCallback {
    private final String groupId;
    private final String groupName;

    final ImManager manager;

    AvatarUploadCallback(ImManager manager, String groupId, String groupName) {
        this.manager = manager;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public void onComplete(RequestInfo result) {
        JSONObject json;
        String strFileName;

        // Any missing result, payload or JSON, or a result field other than success, yields an
        // empty name, but removeGroup is still called.
        if (result != null && result.result != null && (json = ((JsonResult) result.result).json) != null && "success".equals(json.optString("result"))) {
            strFileName = json.optString("fileName");
        } else {
            strFileName = "";
        }
        this.manager.removeGroup(this.groupId, this.groupName, strFileName);
    }
}
