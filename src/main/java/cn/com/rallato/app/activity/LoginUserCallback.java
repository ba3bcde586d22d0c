/*
 * Stores the value of a returned StringPair as the Wx name. A null result or an empty value leaves
 * the stored name unchanged and triggers nothing else, not even a loading dismissal.
 */
package cn.com.rallato.app.activity;

import android.text.TextUtils;

import cn.com.rallato.ii.bean.StringPair;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.UserPrefs;

class LoginUserCallback implements RequestCallback {
    final LoginActivity activity;

    LoginUserCallback(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(RequestInfo request) {
        StringPair result = (StringPair) request.result;
        if (result != null && !TextUtils.isEmpty(result.value)) {
            UserPrefs.setWxName(result.value);
        }
    }
}
