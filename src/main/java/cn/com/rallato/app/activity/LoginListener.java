/*
 * Handles the result of the third-party login SDK for LoginActivity. Cancel and error only show a
 * toast. On completion it reads the open id from the shared tencentAuth token. A non-empty id is
 * stored in UserPrefs with login type 1, and the user-info request and platform login both start.
 * An empty id shows an error and logs the SDK session out.
 */
package cn.com.rallato.app.activity;

import android.content.Context;
import android.text.TextUtils;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

// 登录listener
class LoginListener implements IUiListener {

    final LoginActivity activity;
    private final Context context;

    LoginListener(LoginActivity activity, Context applicationContext) {
        this.activity = activity;
        this.context = applicationContext;
    }

    @Override
    public void onCancel() {
        ToastUtil.show(activity, R.string.toast_qq_cancel_login);
    }

    @Override
    public void onError(UiError arg0) {
        ToastUtil.show(activity, R.string.toast_qq_login_wrong);

    }

    @Override
    public void onComplete(final Object values) {
        com.tencent.connect.auth.QQToken qqToken = LoginActivity.tencentAuth.getQQToken();
        String openId = qqToken.getOpenId();
        // A null or empty open id counts as a failed login, so the SDK session is ended rather
        // than kept.
        if (!TextUtils.isEmpty(openId)) {
            activity.showLoading();
            UserPrefs.setTqId(openId);
            UserPrefs.setLoginType(1);
            com.tencent.connect.UserInfo info = new com.tencent.connect.UserInfo(context, qqToken);
            info.getUserInfo(activity.qqListener);
            activity.loginByPlatform(1, openId);
        } else {
            ToastUtil.show(activity, R.string.toast_qq_login_wrong);
            LoginActivity.tencentAuth.logout(activity);
        }

    }

}
