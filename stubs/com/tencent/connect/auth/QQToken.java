// Stand-in for the QQ SDK's token (sign-in service; see com.tencent.tauth.Tencent).
package com.tencent.connect.auth;

public class QQToken {

    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
