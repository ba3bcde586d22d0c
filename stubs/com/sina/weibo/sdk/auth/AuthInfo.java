// Stand-in for the Weibo SDK's app registration (sign-in service; see sso/SsoHandler.java).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * All arguments are dropped; the SDK keeps them for sign-in.
 */
public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
