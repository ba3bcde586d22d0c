/*
 * Receives the account info of a platform session. With a non-empty token it stores the token as
 * the Wx id, then starts platform login of type 2 and the open-id login with it. With a null
 * result or an empty token it only dismisses the loading view.
 */
package cn.com.rallato.app.activity;

import android.text.TextUtils;

import cn.com.rallato.ii.bean.AccountInfo;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.UserPrefs;

class LoginSessionCallback implements RequestCallback {
    final LoginActivity activity;

    LoginSessionCallback(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(RequestInfo request) {
        AccountInfo account = (AccountInfo) request.result;
        if (account != null && !TextUtils.isEmpty(account.token)) {
            UserPrefs.setWxId(account.token);
            activity.loginByPlatform(2, account.token);
            activity.loginWithOpenId(account.accessToken, account.token);
        }else {
            activity.dismissLoading();
        }
    }
}
