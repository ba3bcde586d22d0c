// Stand-in for the QQ SDK's user info call (sign-in service; see com.tencent.tauth.Tencent): it
// answers with the signed-in account's nickname, or cancel when nobody is signed in.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (openId == null) {
                    listener.onCancel();
                } else {
                    // onComplete gets a JSON string holding only the nickname, where the QQ SDK
                    // passes a JSONObject of the full profile.
                    listener.onComplete(new JSONObject().put("nickname", Tencent.nickname()).toString());
                }
            } catch (JSONException e) {
                listener.onCancel();
            }
        });
    }
}
