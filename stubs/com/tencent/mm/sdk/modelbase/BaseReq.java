// Stand-in for the WeChat SDK's request to WeChat: a sign-in (SendAuth.Req) or a share
// (SendMessageToWX.Req).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
