// Stand-in for the WeChat SDK's answer to a request (a sign-in and share service, not served).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /**
     * Only these two codes are defined here, where the WeChat SDK also has others, such as
     * ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
