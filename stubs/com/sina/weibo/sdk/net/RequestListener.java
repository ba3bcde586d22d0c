// Stand-in for the Weibo SDK's API answer listener (sign-in service; see auth/sso/SsoHandler.java).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
