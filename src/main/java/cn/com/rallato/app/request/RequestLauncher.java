/*
 * Static entry points that turn each account, profile and nearby-friend call into a request task
 * on the shared queue. Every keyed method appends one argument to its endpoint and passes that
 * string, with a request constant, to acquireKey. Only when a key comes back does it build the
 * message, wrap context, callback and the bare endpoint in a RequestInfo, and queue the matching
 * task with that key. The method returns the key, or null when nothing was queued. The WeChat
 * helpers take no key and always queue.
 */
package cn.com.rallato.app.request;

import android.content.Context;
import android.text.TextUtils;

import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestHelper;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.util.Constants;

import com.app.proto.messages.PbConfig;
import com.pb.message.model.ProfileData;
import com.pb.message.model.SetProfileRequest;

public class RequestLauncher extends RequestHelper {

    /**
     * The key string is the endpoint with userId appended and no separator; user 42 gives the
     * endpoint followed by 42. Repeated calls for one user therefore pass acquireKey the same
     * string.
     */
    public static String fetchNearbyFriends(Context context, int userId, float latitude, float longtitude,
            int filter, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/nearFri.pb");
        builder.append(userId);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_NEAR_FRI, fullUrl);
        // When acquireKey returns null, no message is built, no task is queued, the callback is
        // dropped and the caller gets null.
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setUserId(userId);
            pbConfig.setFilter(filter);
            pbConfig.setLatitude(latitude);
            pbConfig.setLongitude(longtitude);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            // The request goes to the bare endpoint. The appended userId only shapes the key and
            // reaches the server inside the message.
            requestInfo.url = "http://sns.example:9080/cms/nearFri.pb";
            // The first constructor argument is the key, which BaseRequestTask stores and returns
            // from getKey.
            getTaskQueue().add(new NearbyFriendsTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Keyed on userId like the nearby fetch, but with REQ_LOGOUT and a different endpoint, so the
     * two build different strings for the same user.
     */
    public static String logout(Context context, int userId, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/logout.pb");
        builder.append(userId);
        String fullUrl = builder.toString();
        String instance = acquireKey(Constants.REQ_LOGOUT, fullUrl);
        if (instance != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setUserId(userId);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/logout.pb";
            getTaskQueue().add(new LogoutTask(instance, requestInfo, context, pbConfig));
        }
        return instance;
    }

    /**
     * Keyed on the mobile number, so a repeat for one number builds the same string while
     * different numbers build different ones.
     */
    public static String sendValidateMessage(Context context, int type, String mobile, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/sendValidateMessage.pb");
        builder.append(mobile);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_SEND_VALIDATE_MESSAGE, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setType(type);
            pbConfig.setMobile(mobile);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/sendValidateMessage.pb";
            getTaskQueue().add(new SendValidateMessageTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Only fields with a value are written. A null or empty string skips its field, so a partial
     * update sends just the values that were given.
     */
    public static String updateUserMessage(Context context, int userId, String nickname, String avatar,
            String location, int gender, String sign, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/updateUserMsg.pb");
        builder.append(userId);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_UPDATE_USER_MSG, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setUserId(userId);
            if (!TextUtils.isEmpty(nickname)) {
                pbConfig.setNickname(nickname);
            }
            if (!TextUtils.isEmpty(avatar)) {
                pbConfig.setAvatar(avatar);
            }
            if (!TextUtils.isEmpty(location)) {
                pbConfig.setAddress(location);
            }
            // Only 0 and 1 are sent; any other gender, such as -1, leaves the field out of the
            // message.
            if (gender == 0 || gender == 1) {
                pbConfig.setGender(gender);
            }
            if (!TextUtils.isEmpty(sign)) {
                pbConfig.setSecret(sign);
            }
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/updateUserMsg.pb";
            getTaskQueue().add(new UpdateUserMsgTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Keyed on account. If account is null, append adds the four letters null, so every such call
     * builds the same string.
     */
    public static String frontLogin(Context context, int loginType, String open_id, String account, String password,
            RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/frontLogin.pb");
        builder.append(account);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_FRONT_LOGIN, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            // loginType -1 selects a password login that sends account and secret. Any other value
            // sends only the third-party id and the login type.
            if (loginType == -1) {
                pbConfig.setAccount(account);
                pbConfig.setSecret(password);
            } else {
                pbConfig.setThirdPartyId(open_id);
                pbConfig.setLoginType(loginType);
            }
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/frontLogin.pb";
            getTaskQueue().add(new FrontLoginTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Keyed on nickname rather than mobile. The mobile number fills both the account and mobile
     * fields, and password goes in secret.
     */
    public static String register(Context context, int loginType, String open_id, String nickname, String password,
            String mobile, String avatar, String location, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/register.pb");
        builder.append(nickname);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_REGISTER, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setNickname(nickname);
            pbConfig.setAccount(mobile);
            pbConfig.setSecret(password);
            pbConfig.setMobile(mobile);
            // avatar and location are set unconditionally here, unlike updateUserMessage, which
            // skips empty values.
            pbConfig.setAvatar(avatar);
            pbConfig.setAddress(location);
            // For any loginType other than -1, the third-party id and type are added on top of the
            // password fields, so a third-party registration sends both sets.
            if (loginType != -1) {
                pbConfig.setLoginType(loginType);
                pbConfig.setThirdPartyId(open_id);
            }
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/register.pb";
            getTaskQueue().add(new RegisterRequestTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Uses SetProfileRequest instead of PbConfig, is keyed on userId, and queues
     * SetFriendProfileTask.
     */
    public static String setFriendProfile(Context context, int userId, String alias, boolean shield,
            RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/setFriendPro.pb");
        builder.append(userId);
        String fullUrl = builder.toString();
        String instance = acquireKey(Constants.REQ_SET_FRIEND_PRO, fullUrl);
        if (instance != null) {
            ProfileData.Builder profile = ProfileData.newBuilder();
            profile.setRemark(alias);
            // shield drives both remind and flag: true sends 1 for each and false sends 0 for
            // each.
            profile.setRemind(shield ? 1 : 0);
            profile.setFlag(shield ? 1 : 0);
            SetProfileRequest.Builder requestMsg = SetProfileRequest.newBuilder();
            requestMsg.setUserId(userId);
            requestMsg.setProfile(profile.build());
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/setFriendPro.pb";
            getTaskQueue().add(new SetFriendProfileTask(instance, requestInfo, context, requestMsg));
        }
        return instance;
    }

    /**
     * Keyed on the mobile number, which is also the only value sent.
     */
    public static String checkMobile(Context context, String mobile, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/checkMobile.pb");
        builder.append(mobile);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_CHECK_MOBILE, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setMobile(mobile);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/checkMobile.pb";
            getTaskQueue().add(new CheckMobileTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Keyed on mobile alone, so checking a different code for the same number builds the same key
     * string.
     */
    public static String checkMobileMessage(Context context, String verifyCode, String mobile, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/checkMobileMessage.pb");
        builder.append(mobile);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_CHECK_MOBILE_MESSAGE, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setCode(verifyCode);
            pbConfig.setMobile(mobile);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/checkMobileMessage.pb";
            getTaskQueue().add(new CheckMobileMessageTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /**
     * Keyed on userId. The mobile number is sent as the account, alongside both passwords.
     */
    public static String updatePassword(Context context, int userId, String mobile, String oldPassword,
            String newPassword, RequestCallback callback) {
        StringBuilder builder = new StringBuilder("http://sns.example:9080/cms/updatePwd.pb");
        builder.append(userId);
        String fullUrl = builder.toString();
        String key = acquireKey(Constants.REQ_UPDATE_PWD, fullUrl);
        if (key != null) {
            PbConfig.Builder pbConfig = PbConfig.newBuilder();
            pbConfig.setUserId(userId);
            pbConfig.setAccount(mobile);
            pbConfig.setOldPassword(oldPassword);
            pbConfig.setNewPassword(newPassword);
            RequestInfo requestInfo = new RequestInfo();
            requestInfo.context = context;
            requestInfo.callback = callback;
            requestInfo.url = "http://sns.example:9080/cms/updatePwd.pb";
            getTaskQueue().add(new UpdatePasswordTask(key, requestInfo, context, pbConfig));
        }
        return key;
    }

    /** Trades the code of WeChat's sign-in answer for the account's open id and access token. */
    public static void getWeixinSession(Context context, String appId, String secret, String code,
            RequestCallback callback) {
        // false tells WeixinTask this call is the session exchange; getWeixinUserInfo passes true.
        getWeixin(context, "http://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId + "&secret="
                + secret + "&code=" + code + "&grant_type=authorization_code", false, callback);
    }

    /** Asks WeChat for the nickname of the account signed in with this access token. */
    public static void getWeixinUserInfo(Context context, String accessToken, String openId,
            RequestCallback callback) {
        getWeixin(context, "http://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid="
                + openId, true, callback);
    }

    /**
     * Unlike the keyed methods, this acquires and returns no key, so every call queues a new
     * WeixinTask, even for a repeated URL.
     */
    private static void getWeixin(Context context, String url, boolean userInfo, RequestCallback callback) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.context = context;
        requestInfo.callback = callback;
        requestInfo.url = url;
        getTaskQueue().add(new WeixinTask(requestInfo, userInfo));
    }
}
