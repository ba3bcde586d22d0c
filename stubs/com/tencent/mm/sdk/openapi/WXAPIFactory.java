// Stand-in for the WeChat SDK's API (a sign-in and share service, not served). WeChat counts as
// installed when the package manager holds com.tencent.mm, and its supported API level is that
// package's version code. No WeChat app takes a request: a share is kept, and WeChat's answer goes
// back as the SDK delivers it, by starting the app's wxapi.WXEntryActivity, whose handleIntent
// hands it on. A share's answer is what a test's own call to answerNextRequest set, and cancel
// otherwise. A sign-in signs nobody in by itself: it answers cancel unless a test's own call has
// set the account that WeChat would answer with (signIn), and then a one-time code that WeChat's
// sign-in server stand-in (cn.com.rallato.backend.WeixinSignIn) trades for that account.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.rallato.backend.WeixinSignIn;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final String WECHAT = "com.tencent.mm";
    private static final String ANSWER = "_wxapi_baseresp_errcode";
    private static final String SIGN_IN_CODE = "_wxapi_sendauth_resp_token";
    private static final String SIGN_IN = "_wxapi_sendauth";

    /** The requests sent to WeChat, oldest first. */
    public static final List<SendMessageToWX.Req> sent = new ArrayList<>();
    private static int nextAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
    /** The account WeChat signs in, or null for a user who cancels. */
    private static String signedInOpenId, signedInNickname;

    public static void answerNextRequest(int errCode) {
        nextAnswer = errCode;
    }

    /** For tests: the user signs in to WeChat as this account; null makes the next sign-in cancel. */
    public static void signIn(String openId, String nickname) {
        signedInOpenId = openId;
        signedInNickname = nickname;
    }

    /**
     * appId and checkSignature are ignored, so the installed WeChat's signature is never checked,
     * where the WeChat SDK checks it when checkSignature is true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo wechat = wechat();
            return wechat == null ? 0 : wechat.versionCode;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (req instanceof SendAuth.Req) {
                answer.putExtra(SIGN_IN, true).putExtra(ANSWER, signedInOpenId == null
                        ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
                if (signedInOpenId != null) {
                    answer.putExtra(SIGN_IN_CODE, WeixinSignIn.issueCode(signedInOpenId, signedInNickname));
                }
            } else {
                sent.add((SendMessageToWX.Req) req);
                answer.putExtra(ANSWER, nextAnswer);
                nextAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
            }
            context.startActivity(answer);
            // This is always true, even when WeChat is not installed or the request is malformed
            // (say, a thumbnail over 32 KB), where the WeChat SDK checks the request and returns
            // false.
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(ANSWER)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            if (intent.getBooleanExtra(SIGN_IN, false)) {
                resp = new SendAuth.Resp();
                ((SendAuth.Resp) resp).code = intent.getStringExtra(SIGN_IN_CODE);
            }
            resp.errCode = intent.getIntExtra(ANSWER, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
