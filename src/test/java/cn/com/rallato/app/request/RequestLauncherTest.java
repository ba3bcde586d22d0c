/*
 * Calls each RequestLauncher request against the server started by Backend and checks the
 * ProfileResponse that comes back. Every call takes a Reply, which keeps the RequestInfo handed to
 * its callback, and await waits on MainLooper until that arrives, then parses its result bytes.
 * Code 0 is read as success throughout. Fresh mobile numbers from newMobile keep one test's
 * accounts from meeting another's. The cases cover registering and logging in, third-party ids,
 * SMS codes, password change, profile and nearby updates, feedback, and how a request that is
 * still running is not sent a second time.
 */
package cn.com.rallato.app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.com.rallato.MainLooper;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.request.FeedbackRequester;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.ProfileInfo;
import com.app.proto.messages.ProfileResponse;
import com.proto.client.message.FeedbackRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLauncherTest {

    /**
     * Seeded from nanoTime modulo one million, so numbers made in separate runs are unlikely to
     * repeat an account that is already registered.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Context context;
    private Backend backend;

    /** Keeps the request that reached the callback. */
    static class Reply implements RequestCallback {
        /**
         * Stays null until the callback runs; await polls this field.
         */
        RequestInfo info;

        @Override
        public void onComplete(RequestInfo info) {
            this.info = info;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        context = RuntimeEnvironment.getApplication();
    }

    private static String newMobile() {
        // Always 11 digits: for example, counter 42 gives "139" + "00000042" = "13900000042".
        return "139" + String.format("%08d", numbers.incrementAndGet());
    }

    /**
     * Fails with "no reply bytes" when the callback ran without a result, rather than breaking
     * inside parseFrom.
     */
    private static ProfileResponse await(Reply reply) throws Exception {
        MainLooper.runUntil(() -> reply.info != null);
        assertNotNull("no reply bytes", reply.info.result);
        return ProfileResponse.parseFrom((byte[]) reply.info.result);
    }

    private ProfileResponse register(String mobile, String password) throws Exception {
        Reply reply = new Reply();
        // A type of -1 with a null open id is the plain mobile registration; the nickname is
        // derived from the mobile so it is unique too.
        RequestLauncher.register(context, -1, null, "nick" + mobile, password, mobile, "face.jpg", "face.mp4", reply);
        return await(reply);
    }

    private ProfileResponse login(String mobile, String password) throws Exception {
        Reply reply = new Reply();
        RequestLauncher.frontLogin(context, -1, null, mobile, password, reply);
        return await(reply);
    }

    @Test
    public void registerThenLoginGivesTheStoredProfile() throws Exception {
        String mobile = newMobile();
        ProfileResponse registered = register(mobile, "secret1");
        assertEquals(0, registered.getCode());

        ProfileResponse login = login(mobile, "secret1");
        assertEquals(0, login.getCode());
        ProfileInfo profile = login.getProfilesList().get(0);
        assertEquals(registered.getProfiles(0).getUserId(), profile.getUserId());
        assertEquals(mobile, profile.getAccount());
        assertEquals("face.jpg", profile.getHead());
        assertEquals("face.mp4", profile.getVideo());

        assertNotEquals(0, login(mobile, "wrong").getCode());
        // A second registration of the same mobile is refused with code -100, whatever the
        // password.
        assertEquals(-100, register(mobile, "other").getCode());
    }

    @Test
    public void thirdPartyAccountLogsInByItsId() throws Exception {
        String mobile = newMobile();
        String openId = "qq" + mobile;
        Reply registered = new Reply();
        RequestLauncher.register(context, 1, openId, "qq user", "pw", mobile, "a.jpg", "a.mp4", registered);
        // Type 1 with an open id registers the third-party account; the id is kept to compare with
        // what login returns.
        int userId = await(registered).getProfiles(0).getUserId();

        Reply login = new Reply();
        RequestLauncher.frontLogin(context, 1, openId, null, null, login);
        ProfileResponse response = await(login);
        assertEquals(0, response.getCode());
        assertEquals(userId, response.getProfiles(0).getUserId());

        Reply otherType = new Reply();
        // The same open id given with type 3 is not found, so the id counts only together with its
        // type.
        RequestLauncher.frontLogin(context, 3, openId, null, null, otherType);
        assertNotEquals(0, await(otherType).getCode());
    }

    @Test
    public void checkMobileTellsRegisteredNumbers() throws Exception {
        String mobile = newMobile();
        Reply before = new Reply();
        RequestLauncher.checkMobile(context, mobile, before);
        // A mobile with no account yet gets 0; once registered, the check returns non-zero.
        assertEquals(0, await(before).getCode());

        register(mobile, "pw");
        Reply after = new Reply();
        RequestLauncher.checkMobile(context, mobile, after);
        assertNotEquals(0, await(after).getCode());
    }

    @Test
    public void smsCodeRoundTrip() throws Exception {
        String mobile = newMobile();
        Reply sent = new Reply();
        RequestLauncher.sendValidateMessage(context, 3, mobile, sent);
        assertEquals(0, await(sent).getCode());
        // Reads the code the server generated for this mobile, so the test can send back the right
        // code and a wrong one.
        String code = backend.smsCode(mobile);

        Reply wrong = new Reply();
        // Picks whichever of two fixed codes differs from the real one, so the wrong attempt can
        // never match by chance.
        RequestLauncher.checkMobileMessage(context, code.equals("000000") ? "111111" : "000000", mobile, wrong);
        assertNotEquals(0, await(wrong).getCode());

        Reply right = new Reply();
        RequestLauncher.checkMobileMessage(context, code, mobile, right);
        assertEquals(0, await(right).getCode());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        String mobile = newMobile();
        int userId = register(mobile, "old").getProfiles(0).getUserId();

        Reply refused = new Reply();
        // A wrong old password leaves the password unchanged, as the later login with "old" would
        // otherwise not be checked meaningfully.
        RequestLauncher.updatePassword(context, userId, mobile, "notold", "new", refused);
        assertNotEquals(0, await(refused).getCode());

        Reply changed = new Reply();
        RequestLauncher.updatePassword(context, userId, mobile, "old", "new", changed);
        assertEquals(0, await(changed).getCode());
        assertEquals(0, login(mobile, "new").getCode());
        // After the change, only the new password works.
        assertNotEquals(0, login(mobile, "old").getCode());
    }

    @Test
    public void profileUpdateNearbyFriendSettingsAndLogout() throws Exception {
        String mobile = newMobile();
        int userId = register(mobile, "pw").getProfiles(0).getUserId();
        int otherId = register(newMobile(), "pw").getProfiles(0).getUserId();

        Reply updated = new Reply();
        // Only head and video are given here, and only those are checked afterwards.
        RequestLauncher.updateUserMessage(context, userId, null, "head2.jpg", "head2.mp4", -1, null, updated);
        assertEquals(0, await(updated).getCode());
        ProfileInfo profile = login(mobile, "pw").getProfiles(0);
        assertEquals("head2.jpg", profile.getHead());
        assertEquals("head2.mp4", profile.getVideo());

        Reply otherThere = new Reply();
        // The other user's position is stored first, about 0.01 degrees away, so it is there when
        // userId asks below.
        RequestLauncher.fetchNearbyFriends(context, otherId, 39.91f, 116.40f, 0, otherThere);
        assertEquals(0, await(otherThere).getCode());
        Reply near = new Reply();
        RequestLauncher.fetchNearbyFriends(context, userId, 39.90f, 116.41f, 0, near);
        List<ProfileInfo> users = await(near).getProfilesList();
        boolean found = false;
        for (ProfileInfo user : users) {
            found |= user.getUserId() == otherId;
            // The asker never appears in their own nearby list.
            assertNotEquals(userId, user.getUserId());
        }
        assertEquals(true, found);

        Reply saved = new Reply();
        // The friend id is passed as a string, and the boolean is set to true.
        RequestLauncher.setFriendProfile(context, userId, String.valueOf(otherId), true, saved);
        assertEquals(0, await(saved).getCode());

        Reply loggedOut = new Reply();
        RequestLauncher.logout(context, userId, loggedOut);
        assertEquals(0, await(loggedOut).getCode());
    }

    @Test
    public void sameRequestWhileRunningIsNotSentTwice() throws Exception {
        String mobile = newMobile();
        Reply first = new Reply();
        // While the test holds the backend's monitor the first checkMobile cannot finish, so it is
        // still running when the identical second call is made.
        synchronized (backend) { // the server answers only after this block, so the first is still running
            assertNotNull(RequestLauncher.checkMobile(context, mobile, first));
            // A request identical to one still running returns null, meaning nothing was sent.
            assertNull(RequestLauncher.checkMobile(context, mobile, new Reply()));
        }
        await(first);
        // After the first reply, the same request is accepted again: duplicates are refused only
        // while one is running.
        assertNotNull(RequestLauncher.checkMobile(context, mobile, new Reply()));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        String text = "feedback " + newMobile();
        Reply reply = new Reply();
        // FeedbackRequester takes the builder itself, not a built message.
        FeedbackRequester.requestFeedback(FeedbackRequest.newBuilder().setContent(text).setUserId(7).setType(1),
                context, reply);
        assertEquals(0, await(reply).getCode());
        boolean found = false;
        // The text carries a fresh number, so it can only match this test's own submission among
        // everything the server has stored.
        for (FeedbackRequest request : backend.feedback()) {
            found |= request.getContent().equals(text);
        }
        assertEquals(true, found);
    }
}
