/*
 * Handles the result of Weibo authorization for LoginActivity. A parsed access token shows
 * loading, stores login type 3 and the Weibo uid, and starts platform login of type 3 with the
 * uid. It then fetches the Weibo user info with the uid and token. A cancel shows the cancelled
 * toast, and a null token or an SDK exception shows the authorize-failed toast.
 */
package cn.com.rallato.app.activity;

import android.os.Bundle;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboLoginListener implements WeiboAuthListener{
    final LoginActivity activity;

    WeiboLoginListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        ToastUtil.show(activity, R.string.user_is_cancel);
    }

    @Override
    public void onComplete(Bundle values) {
        Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
        if (accessToken != null) {
            activity.showLoading();
            UserPrefs.setLoginType(3);
            UserPrefs.setWbId(accessToken.getUid());
            activity.loginByPlatform(3, accessToken.getUid());
            activity.fetchWeiboUserInfo(accessToken.getUid(), accessToken.getToken());
        }else {
            ToastUtil.show(activity, R.string.authorize_failed);
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        ToastUtil.show(activity, R.string.authorize_failed);
    }
}
