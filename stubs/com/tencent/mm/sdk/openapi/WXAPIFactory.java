// Stand-in for the WeChat SDK's API (a sign-in and share service, not served). WeChat counts as
// installed when the package manager holds com.tencent.mm, and its supported API level is that
// package's version code. No WeChat app takes a request: it is kept, and WeChat's answer goes back
// as the SDK delivers it, by starting the app's wxapi.WXEntryActivity, whose handleIntent hands
// it on. The answer is what a test's own call to answerNextRequest set, and cancel otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static final String WECHAT = "com.tencent.mm";
    private static final String ANSWER = "_wxapi_baseresp_errcode";

    /** The requests sent to WeChat, oldest first. */
    public static final List<SendMessageToWX.Req> sent = new ArrayList<>();
    private static int nextAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    public static void answerNextRequest(int errCode) {
        nextAnswer = errCode;
    }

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
        public boolean sendReq(SendMessageToWX.Req req) {
            sent.add(req);
            Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .putExtra(ANSWER, nextAnswer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nextAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(ANSWER)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(ANSWER, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
