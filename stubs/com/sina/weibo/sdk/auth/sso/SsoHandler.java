// Stand-in for the Weibo SDK's sign-in, a service that can't be had here. It signs nobody in by
// itself: authorize reports cancel unless a test's own call has set the account that Weibo would
// answer with (signIn). Answers come on the main thread, as after Weibo's own screen.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * The activity and AuthInfo are dropped, and no authorizeCallBack from onActivityResult is needed,
 * as the SDK's sign-in requires.
 */
public class SsoHandler {

    static String answerUid, answerToken;
    /** The screen name of the account signed in, for the users API stand-in. */
    public static String screenName;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** For tests: the user signs in to Weibo as this account; a null uid makes the next one cancel. */
    public static void signIn(String uid, String token, String name) {
        answerUid = uid;
        answerToken = token;
        screenName = name;
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = answerUid;
        final String token = answerToken;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (uid == null) {
                listener.onCancel();
            } else {
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", token);
                listener.onComplete(values);
            }
        });
    }
}
