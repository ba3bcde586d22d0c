/*
 * Sends register and login requests through RequestLauncher and blocks the test until each reply
 * arrives, turning the callback into a return value. await hands the request a callback that
 * stores the RequestInfo, runs the main looper until that is set, then parses its result bytes as
 * a ProfileResponse.
 */
package cn.com.rallato;

import android.content.Context;

import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.ProfileResponse;

import java.util.function.Consumer;

/** Account requests to the backend stand-in through RequestLauncher, each awaited for its reply. */
public final class Cms {

    public static ProfileResponse register(Context context, int loginType, String openId, String nickname,
            String password, String mobile, String avatar, String video) throws InterruptedException {
        return await(callback -> RequestLauncher.register(context, loginType, openId, nickname, password, mobile,
                avatar, video, callback));
    }

    public static ProfileResponse login(Context context, String account, String password) throws InterruptedException {
        return await(callback -> RequestLauncher.frontLogin(context, -1, null, account, password, callback));
    }

    private static ProfileResponse await(Consumer<RequestCallback> request) throws InterruptedException {
        // A one-slot array, because the lambda can't assign a local; the callback writing it ends
        // the wait.
        RequestInfo[] done = new RequestInfo[1];
        request.accept(info -> done[0] = info);
        MainLooper.runUntil(() -> done[0] != null);
        try {
            return ProfileResponse.parseFrom((byte[]) done[0].result);
        } catch (Exception e) {
            throw new AssertionError("no reply", e);
        }
    }
}
