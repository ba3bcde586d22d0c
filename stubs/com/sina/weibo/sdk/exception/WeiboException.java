// Stand-in for the Weibo SDK's error (sign-in service; see auth/sso/SsoHandler.java).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
