package cn.com.rallato.app.activity;

import android.text.TextUtils;

import cn.com.rallato.ii.util.UserPrefs;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tencent user info callback. Every outcome first logs the activity out of QQ.
 */
class LoginTencentListener implements IUiListener {
    final LoginActivity activity;

    LoginTencentListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        LoginActivity.tencentAuth.logout(activity);
    }

    @Override
    public void onError(UiError uiError) {
        LoginActivity.tencentAuth.logout(activity);
    }

    @Override
    public void onComplete(Object response) {
        LoginActivity.tencentAuth.logout(activity);
        if (response != null && !TextUtils.isEmpty(response.toString())) {
            try {
                JSONObject jo = new JSONObject(response.toString());
                // A missing field stores an empty string. A parse failure goes through onError,
                // which logs out a second time.
                String nickname = jo.optString("nickname");
                UserPrefs.setTqName(nickname);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(null);
            }

        }
    }
}
