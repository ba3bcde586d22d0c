package cn.com.rallato.app.activity;

import com.google.protobuf.InvalidProtocolBufferException;

import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import com.app.proto.messages.ProfileResponse;

/**
 * On success it starts the countdown tick with message 2. On failure it cancels pending ticks,
 * resets the countdown and toasts.
 */
class SendCodeCallback implements RequestCallback {
    final RegisterPhoneActivity activity;

    SendCodeCallback(RegisterPhoneActivity registerphoneactivity) {
        activity = registerphoneactivity;
    }

    @Override
    public void onComplete(RequestInfo requestinfo) {
        boolean flag = false;
        activity.dismissProgress();
        byte abyte0[] = (byte[]) requestinfo.result;
        // A null result, a non-zero code and a parse error are all treated as failure.
        if (abyte0 == null) {
            flag = true;
        } else {
            ProfileResponse profileResponse;
            try {
                profileResponse = ProfileResponse.parseFrom(abyte0);
                int i = profileResponse.getCode();
                if (i != 0) {
                    flag = true;
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                flag = true;
            }
        }
        if (flag) {
            // Removing pending message 2 stops a countdown that is already running, and message 1
            // resets it so that the code can be asked for again.
            activity.timer.removeMessages(2);
            activity.timer.sendEmptyMessage(1);
            ToastUtil.show(activity, 0x7f060051);
        } else {
            activity.timer.sendEmptyMessage(2);
        }
    }
}
