/*
 * Reads screen_name from the JSON of a Weibo user request and stores it with setSiaName; a missing
 * field stores an empty string. Any exception, including bad JSON or a null response, is only
 * printed, and nothing is stored.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.util.UserPrefs;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

class WeiboNicknameListener implements RequestListener {
    final LoginActivity activity;

    WeiboNicknameListener(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete(String response) {
        try {
            JSONObject jo = new JSONObject(response.toString());
            String name = jo.optString("screen_name");
            UserPrefs.setSiaName(name);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {

    }
}
