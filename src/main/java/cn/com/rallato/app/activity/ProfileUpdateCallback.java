/*
 * Handles the server's reply to a nickname change for MyInfoActivity. It hides the loading
 * indicator and parses the raw bytes as a ProfileResponse. On code 0 it stores the nickname given
 * at construction in UserPrefs and posts a Placeholder event on the default EventBus for its
 * subscribers.
 */
package cn.com.rallato.app.activity;

import com.google.protobuf.InvalidProtocolBufferException;
import com.app.proto.messages.ProfileResponse;

import cn.com.rallato.ii.parcel.Placeholder;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;
import de.greenrobot.event.EventBus;

class ProfileUpdateCallback implements RequestCallback {
    final MyInfoActivity activity;
    private final String nickname;

    ProfileUpdateCallback(MyInfoActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }

    @Override
    public void onComplete(RequestInfo info) {
        // Hidden before any check, so the indicator goes away on every outcome.
        activity.hideLoading();
        // The result is read as a byte array; a null result takes the toast branch below.
        byte[] res = (byte[]) info.result;
        // A null result, a nonzero code and a parse error all show the same toast.
        if (res == null) {
            ToastUtil.show(activity, 2131099815);
        } else {
            try {
                ProfileResponse response = ProfileResponse.parseFrom(res);
                int errCode = response.getCode();
                if (errCode == 0) {
                    // The nickname is stored locally only after the server returns code 0; on any
                    // failure UserPrefs keeps its previous value.
                    UserPrefs.setNickname(nickname);
                    EventBus.getDefault().post(new Placeholder());
                } else {
                    ToastUtil.show(activity, 2131099815);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                ToastUtil.show(activity, 2131099815);
            }
        }
    }
}
