/*
 * Completes group creation after the portrait upload. The upload reply supplies the portrait key,
 * the current user from UserPrefs becomes the requesting member, and the member array given at
 * construction becomes the user list. The assembled add-group request goes to the IMSDKJni
 * instance through OperateGroup on every completion, whether or not the upload succeeded.
 */
package cn.com.rallato.groupavatar;

import android.text.TextUtils;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.MemberParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.ReqParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.ReqType;
import cn.com.rallato.request.JsonResult;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.UserPrefs;

import org.json.JSONObject;

class CreateGroupCallback implements RequestCallback {
    private final IMSDKJni jni;
    private final IMSDKJni.MemberParams[] members;

    final ImManager manager;

    CreateGroupCallback(ImManager manager, IMSDKJni.MemberParams[] members, IMSDKJni jni) {
        this.manager = manager;
        this.members = members;
        this.jni = jni;
    }

    @Override
    public void onComplete(RequestInfo result) {
        JSONObject json;
        String strFileName;

        // The group portrait key is the uploaded file name, or empty if the upload failed
        if (result.result != null && (json = ((JsonResult) result.result).json) != null && "success".equals(json.optString("result"))) {
            strFileName = json.optString("fileName");
        } else {
            strFileName = "";
        }
        IMSDKJni.ReqParams req = new IMSDKJni.ReqParams();
        req.eReqType = IMSDKJni.ReqType.RT_ADD_GROUP.value();
        IMSDKJni.GroupParams group = new IMSDKJni.GroupParams();
        
        IMSDKJni.MemberParams self = new IMSDKJni.MemberParams();
        self.MemberID = UserPrefs.getUsername();
        // TextUtils.isEmpty treats a null and an empty nickname alike, so either falls back to the
        // username.
        self.MemberName = TextUtils.isEmpty(UserPrefs.getNickname()) ? UserPrefs.getUsername() : UserPrefs.getNickname();
        self.PortraitKey = UserPrefs.getHeadImageUrl();
        
        group.MemberInfo = self;
        group.Userlist = this.members;
        group.GroupPortraitKey = strFileName;
        req.objReq = group;
        this.jni.OperateGroup(req);
    }
}
