/*
 * Turns the Tencent SDK's Qzone share callbacks into toasts on the given ShareActivity. Cancel,
 * error and completion each show one fixed message, and the response and error details are
 * ignored.
 */
package cn.com.rallato.ii.share;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.ToastUtil;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QqShareListener implements IUiListener {
    final ShareActivity activity;
    QqShareListener(ShareActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onCancel() {
        ToastUtil.show(activity, R.string.share_cancel);
    }

    @Override
    public void onError(UiError error) {
        ToastUtil.show(activity, R.string.share_fail);
    }

    @Override
    public void onComplete(Object response) {
        ToastUtil.show(activity, R.string.share_success);
    }

}
