/*
 * Handles two message codes for RecordFaceActivity on the handler's thread: 0 shows a toast from a
 * string resource and 1 makes confirmButton visible; any other code is ignored.
 */
package cn.com.rallato.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.com.rallato.ii.util.ToastUtil;

class FaceHandler extends Handler {
    final RecordFaceActivity activity;

    FaceHandler(RecordFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                ToastUtil.show(activity, 2131099741);
                break;
            case 1:
                activity.confirmButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}
