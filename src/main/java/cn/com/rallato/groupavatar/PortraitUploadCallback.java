/*
 * Extracts the uploaded file name from a request result and passes it, with the group id and
 * member list fixed at construction, to ImManager.inviteToGroup.
 */
package cn.com.rallato.groupavatar;

import java.util.List;

import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import org.json.JSONObject;

class PortraitUploadCallback implements RequestCallback {
    private final String groupId;
    private final List members;
    final ImManager manager;

    PortraitUploadCallback(ImManager manager, String groupId, List members) {
        this.manager = manager;
        this.groupId = groupId;
        this.members = members;
    }

    @Override
    public void onComplete(RequestInfo result) {
        String strFileName;
        // result and its payload must be non-null and a JsonResult; only a null JSON is tolerated,
        // and it gives an empty name.
        JSONObject json = ((JsonResult) result.result).json;
        if (json == null || !"success".equals(json.optString("result"))) {
            strFileName = "";
        } else {
            strFileName = json.optString("fileName");
        }
        this.manager.inviteToGroup(strFileName, this.groupId, this.members);
    }
}
