package cn.com.rallato.app.activity;

import android.text.TextUtils;

import cn.com.rallato.ii.util.UserPrefs;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tencent auth callback. Every outcome first calls tencentAuth.a with the activity.
 */
class LoginTencentListener implements IUiListener {
    final LoginActivity activity;

    LoginTencentListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        LoginActivity.tencentAuth.a(activity);
    }

    @Override
    public void onError(UiError uiError) {
        LoginActivity.tencentAuth.a(activity);
    }

    @Override
    public void onComplete(Object response) {
        LoginActivity.tencentAuth.a(activity);
        if (response != null && !TextUtils.isEmpty(response.toString())) {
            try {
                JSONObject jo = new JSONObject(response.toString());
                // A missing field stores an empty string. A parse failure goes through onError,
                // which calls tencentAuth.a a second time.
                String nickname = jo.optString("nickname");
                UserPrefs.setQqNickname(nickname);
            } catch (JSONException e) {
                e.printStackTrace();
                onError(null);
            }

        }
    }
}
