/*
 * Handles the profile reply of a login. It parses the returned bytes as a ProfileResponse, stores
 * the first profile in UserPrefs, starts the message service and closes the login screen with
 * RESULT_OK. With loginType -1, a missing reply or a nonzero code shows the login-failed toast.
 * Any other login type dismisses loading and opens phone registration for that type instead. An
 * empty profile list or unparsable bytes show the toast for every type.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;

import cn.com.rallato.app.R;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.im.service.MessageService;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;

import com.google.protobuf.InvalidProtocolBufferException;
import com.app.proto.messages.ProfileInfo;
import com.app.proto.messages.ProfileResponse;

import java.util.List;

class LoginProfileCallback implements RequestCallback {
    final LoginActivity activity;

    private final int loginType;
    private final String account;

    LoginProfileCallback(LoginActivity activity, int loginType, String account) {
        super();
        this.activity = activity;
        this.loginType = loginType;
        this.account = account;
    }

    @Override
    public void onComplete(RequestInfo request) {
        // Only for -1 is the loading view dismissed before the result is checked; other types
        // dismiss it in the branches below.
        if (loginType == -1) {
            activity.dismissLoading();
        }
        byte[] bytes = (byte[]) request.result;
        if (bytes == null) {
            if (loginType != -1) {
                activity.dismissLoading();
                activity.startRegisterPhone(loginType);
            } else {
                ToastUtil.show(activity, R.string.login_failed);
            }
        } else {
            try {
                ProfileResponse response = ProfileResponse.parseFrom(bytes);
                if (response.getCode() != 0) {
                    if (loginType != -1) {
                        activity.dismissLoading();
                        activity.startRegisterPhone(loginType);
                    } else {
                        ToastUtil.show(activity, R.string.login_failed);
                    }
                    return;
                }
                // Reached only with code 0, so from here on no path opens registration; an empty
                // profile list below only shows the toast.
                activity.dismissLoading();
                List<ProfileInfo> profiles = response.getProfilesList();
                if (profiles.size() > 0) {
                    ProfileInfo profile = profiles.get(0);
                    String head = profile.getHead();
                    // The head key becomes a thumbnail URL, while the video key is joined to the
                    // same media host as a plain path.
                    head = StringUtils.buildThumbUrl("http://img.media.example:80/", head);

                    String video = profile.getVideo();
                    video = StringUtils.joinPath("http://img.media.example:80/", video);

                    UserPrefs.setHeadImageUrl(head);
                    UserPrefs.setFaceVideo(video);
                    UserPrefs.setUserId(profile.getUserId());
                    UserPrefs.setUsername(profile.getUserName());
                    UserPrefs.setNickname(profile.getNickname());
                    UserPrefs.setUserType(profile.getUserType());
                    UserPrefs.setAccount(profile.getAccount());

                    // Overwrites the account just stored from the profile with the one used to log
                    // in, so the profile's own account value never stays stored.
                    UserPrefs.setAccount(account);
                    // Starts only after all user values for the new login are in UserPrefs.
                    MessageService.startLogin(activity.getApplicationContext());

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    ToastUtil.show(activity, R.string.login_failed);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                ToastUtil.show(activity, R.string.login_failed);
            }
        }
    }
}
