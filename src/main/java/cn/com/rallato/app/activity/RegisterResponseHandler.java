/*
 * Finishes registration from the server reply. After dismissing the progress dialog it parses a
 * ProfileResponse. Code -100 shows one toast, and any other nonzero code, a missing body or a
 * parse failure shows another. On code 0 it saves the first profile's thumb and video URLs, its
 * identity fields and the given password to UserPrefs. It then marks the user logged in, starts
 * the message service login and opens MainActivity.
 */
package cn.com.rallato.app.activity;

import android.content.Intent;

import cn.com.rallato.im.service.MessageService;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;
import com.app.proto.messages.ProfileInfo;
import com.app.proto.messages.ProfileResponse;

class RegisterResponseHandler implements RequestCallback {
    private final String password;
    final RegisterNamePasswordActivity activity;

    RegisterResponseHandler(RegisterNamePasswordActivity registernamepasswordactivity, String password) {
        activity = registernamepasswordactivity;
        this.password = password;
    }

    @Override
    public void onComplete(RequestInfo requestinfo) {
        activity.dismissProgress();
        byte abyte0[] = (byte[]) requestinfo.result;
        if (abyte0 == null) {
            ToastUtil.show(activity, 0x7f060054);
        } else {
            // The starting value -1 is neither 0 nor -100, so a failed parse reaches the generic
            // failure toast.
            int result = -1;
            ProfileInfo profileInfo = null;
            try {
                ProfileResponse profileResponse = ProfileResponse.parseFrom(abyte0);
                result = profileResponse.getCode();
                profileInfo = profileResponse.getProfilesList().get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == -100) {
                ToastUtil.show(activity, 0x7f060056);
            } else if (result != 0) {
                ToastUtil.show(activity, 0x7f060054);
            } else {
                // The profile's thumb and video paths are turned into full URLs under the image
                // host.
                String thumbUrl = StringUtils.buildThumbUrl("http://img.example:80/", profileInfo.getThumb());
                String videoUrl = StringUtils.joinPath("http://img.example:80/", profileInfo.getVideo());
                UserPrefs.setHeadImageUrl(thumbUrl);
                UserPrefs.setFaceVideo(videoUrl);
                UserPrefs.setUserId(profileInfo.getUserId());
                UserPrefs.setUsername(profileInfo.getUserName());
                UserPrefs.setNickname(profileInfo.getNickname());
                UserPrefs.setGender(profileInfo.getGender());
                UserPrefs.setPhone(profileInfo.getPhone());
                // The stored password is the one passed to the constructor when the request was
                // made.
                UserPrefs.setPassword(password);
                UserPrefs.setLoggedIn(true);
                MessageService.startLogin(activity.getApplicationContext());
                Intent intent = new Intent(activity, MainActivity.class);
                // The extra and the flag let MainActivity tell that it was opened straight after
                // registration, and keep it open when the login screen it opened goes away.
                intent.putExtra("fromregister", true);
                UserPrefs.setFromRegister(true);
                activity.startActivity(intent);
            }
        }
    }
}
