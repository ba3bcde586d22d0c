// Stand-in for the QQ SDK's entry point, a sign-in and share service that can't be had here. It
// signs nobody in by itself: a login reports cancel unless a test's own call has set the account
// that QQ would answer with (signIn); answers come on the main thread, as after QQ's own screen.
// No QQ app takes a share to QZone (shareToQzone): it is answered with what a
// test's own call to answerNextShare set (a UiError for failure, any other response for success),
// and with cancel when none was set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** The account QQ answers the next login with, or null for a user who cancels. */
    static String answerOpenId, answerNickname;
    private static Object nextAnswer;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** For tests: the user signs in to QQ as this account; null makes the next login cancel. */
    public static void signIn(String openId, String nickname) {
        answerOpenId = openId;
        answerNickname = nickname;
    }

    /** For tests: how QQ answers the next share. */
    public static void answerNextShare(Object answer) {
        nextAnswer = answer;
    }

    /** For the QQ user info stand-in: the signed-in account's nickname. */
    public static String nickname() {
        return answerNickname;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = answerOpenId;
        token.setOpenId(openId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId == null) {
                listener.onCancel();
            } else {
                // onComplete gets a JSON string holding only openid, where the QQ SDK passes a
                // JSONObject that also holds the access token and its expiry.
                listener.onComplete("{\"openid\":\"" + openId + "\"}");
            }
        });
        return 0;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setOpenId(null);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Object answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            listener.onCancel();
        } else if (answer instanceof UiError) {
            listener.onError((UiError) answer);
        } else {
            listener.onComplete(answer);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is always false. Answers here come from posted tasks, so unlike the QQ SDK, nothing
        // is read from the activity result.
        return false;
    }
}
