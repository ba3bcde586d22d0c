// Stand-in for the Weibo SDK's users API (sign-in service; see auth/sso/SsoHandler.java): show
// answers with the signed-in account's screen name, or an error for a token it didn't give.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * The uid is ignored. The answer always names the account signed in through SsoHandler, where
     * the Weibo SDK fetches the user with that uid.
     */
    public void show(long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (token == null || SsoHandler.screenName == null) {
                    listener.onWeiboException(new WeiboException("not signed in"));
                } else {
                    listener.onComplete(new JSONObject().put("screen_name", SsoHandler.screenName).toString());
                }
            } catch (JSONException e) {
                listener.onWeiboException(new WeiboException(e.getMessage()));
            }
        });
    }
}
