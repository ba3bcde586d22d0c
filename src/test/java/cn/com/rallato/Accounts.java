/*
 * Makes test users. register goes through Cms with a fresh mobile number as the account and
 * returns the first profile of the reply. logIn writes that profile's id and account into
 * UserPrefs and asks MessageService to start its login. Host then creates and starts the
 * MessageService the app asked for. Call register first, since logIn needs its profile.
 */
package cn.com.rallato;

import android.app.Application;

import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.im.service.MessageService;

import com.app.proto.messages.ProfileInfo;

import java.util.concurrent.atomic.AtomicInteger;

/** Users of the backend stand-in, registered and logged in as the app's own screens do it. */
public final class Accounts {

    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** Registers a user through the CMS, with a new mobile as account (the IM user id). */
    public static ProfileInfo register(Application app, String nickname, String avatar, String video) throws Exception {
        // The counter padded to eight digits, so a counter of 42 gives 13800000042; each call
        // takes the next number.
        String mobile = "138" + String.format("%08d", numbers.incrementAndGet());
        return Cms.register(app, -1, null, nickname, "pw", mobile, avatar, video).getProfiles(0);
    }

    /** Stores the user as the login screen does and starts the IM login as MainActivity does. */
    public static void logIn(Application app, ProfileInfo user) {
        UserPrefs.setUserId(user.getUserId());
        UserPrefs.setUsername(user.getAccount());
        MessageService.startLogin(app);
        Host.startService(app, MessageService.class);
    }
}
