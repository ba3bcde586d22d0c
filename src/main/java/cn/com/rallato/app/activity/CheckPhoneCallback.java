/*
 * Receives the server's answer to a phone-number check started by RegisterPhoneActivity and keeps
 * the activity's progress dialog in step with the outcome. It acts on the number captured at
 * construction, not on whatever the activity holds when the reply arrives.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import com.app.proto.messages.ProfileResponse;

/**
 * Handles the reply to the check of one phone number. On code 0 the progress dialog stays
 * open and the countdown starts.
 */
class CheckPhoneCallback implements RequestCallback {
    final RegisterPhoneActivity activity;

    /**
     * The number that was checked. It is copied into activity.lastPhone and passed to
     * startCountdown only on code 0.
     */
    private final String phoneNumber;
    
    CheckPhoneCallback(RegisterPhoneActivity registerphoneactivity, String s) {
        activity = registerphoneactivity;
        phoneNumber = s;
    }

    @Override
    public void onComplete(RequestInfo requestinfo) {
        // A null result toasts and closes the progress dialog.
        byte abyte0[] = (byte[]) requestinfo.result;
        if (abyte0 == null) {
            ToastUtil.show(activity, 0x7f060057);
            activity.dismissProgress();
        } else {
            try {
                ProfileResponse profileResponse = ProfileResponse.parseFrom(abyte0);
                int i = profileResponse.getCode();
                // Any non-zero code is a rejection. It shows a toast distinct from the null-result
                // one, then closes the dialog.
                if (i != 0) {
                    ToastUtil.show(activity, 0x7f060056);
                    activity.dismissProgress();
                } else {
                    // lastPhone is recorded only after the server returns code 0.
                    activity.lastPhone = phoneNumber;
                    activity.startCountdown(phoneNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
                activity.dismissProgress();
            }
        }
    }
}
