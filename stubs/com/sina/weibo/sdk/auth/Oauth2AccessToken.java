// Stand-in for the Weibo SDK's access token (sign-in service; see sso/SsoHandler.java).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Expiry and refresh token are not kept, which the SDK's token holds.
 */
public class Oauth2AccessToken {

    private final String uid;
    private final String token;

    public Oauth2AccessToken(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    /** The token in Weibo's answer, or null when the answer holds none. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        String token = values == null ? null : values.getString("access_token");
        return TextUtils.isEmpty(token) ? null : new Oauth2AccessToken(values.getString("uid"), token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
