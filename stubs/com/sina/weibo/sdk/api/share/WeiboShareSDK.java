// Stand-in for the Weibo SDK's share API (a sign-in and share service, not served). Weibo counts
// as installed when the package manager holds com.sina.weibo. No Weibo app takes a share: it is
// kept, and Weibo's answer comes back as the SDK delivers it, as a new intent to the activity
// that shared, whose handleWeiboResponse hands it on. The answer (0 success, 1 cancel, 2 failure)
// is what a test's own call to answerNextRequest set, and cancel otherwise.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * appKey and checkSignature are ignored, so no key or signing check is made as in the SDK.
 */
public class WeiboShareSDK {

    private static final String WEIBO = "com.sina.weibo";
    private static final String ANSWER = "_weibo_resp_errcode";
    private static final int CANCEL = 1;

    /** The shares sent to Weibo, oldest first. */
    public static final List<SendMultiMessageToWeiboRequest> sent = new ArrayList<>();
    private static int nextAnswer = CANCEL;

    public static void answerNextRequest(int errCode) {
        nextAnswer = errCode;
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean checkSignature) {
        return new Api(context);
    }

    private static class Api implements IWeiboShareAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            return isWeiboAppInstalled();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(ANSWER)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(ANSWER, CANCEL);
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
            sent.add(request);
            Intent answer = new Intent(context, context.getClass()).putExtra(ANSWER, nextAnswer)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            nextAnswer = CANCEL;
            context.startActivity(answer);
            return true;
        }
    }
}
