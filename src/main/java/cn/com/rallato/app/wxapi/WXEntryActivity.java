/*
 * Receives WeChat's callback intent, lets the SDK parse it and dispatch it to onResp, then closes
 * at once.
 */
package cn.com.rallato.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.LoginActivity;
import cn.com.rallato.ii.util.ToastUtil;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat returns. A sign-in answer goes on to the login screen that asked for it; a share's
 * answer from ShareActivity toasts success, cancel or failure, as ShareActivity does for Weibo's.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the incoming intent and calls onResp with this activity as the
        // handler.
        WXAPIFactory.createWXAPI(this, "", true).handleIntent(getIntent(), this);
        // Finishing right away leaves no screen of its own; a login screen or toast started by
        // onResp still shows.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // The incoming intent's extras go on to LoginActivity. CLEAR_TOP with SINGLE_TOP
            // brings an existing LoginActivity to the front through onNewIntent instead of making
            // a new one.
            startActivity(new Intent(this, LoginActivity.class).putExtras(getIntent())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return;
        }
        // Any code other than OK or user cancel shows the failure toast.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            ToastUtil.show(this, R.string.share_success);
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            ToastUtil.show(this, R.string.share_cancel);
            break;
        default:
            ToastUtil.show(this, R.string.share_fail);
            break;
        }
    }
}
