// Stand-in for the WeChat SDK's sign-in: the request names the scope asked for, and the answer
// carries a one-time code, which WeChat's sign-in server trades for the account.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
