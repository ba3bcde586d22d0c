/*
 * Runs MessageService against the Backend with a Screen activity attached as the IM callback. The
 * tests cover received clips, notifications, offline counts, reconnect after network loss, sending
 * a photo, buddy search/add/delete, temp group creation and unknown responses. Each test registers
 * fresh users through Cms, logs one in by storing the user id and account in UserPrefs and
 * starting the service, and then waits in MainLooper.runUntil for the event strings Screen
 * records. Host.topTask, whether a callback is set, and a session's remind flag together decide
 * whether a message reaches the screen or a notification.
 */
package cn.com.rallato.im.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.com.rallato.Cms;
import cn.com.rallato.Host;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.message.MessageEntity;
import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.UserPrefs;

import com.app.proto.messages.ProfileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    /**
     * Seeded from nanoTime modulo one million and incremented on each use, so mobile numbers and
     * clip names differ both across and within runs.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A screen as the app's IM screens are: it attaches on resume and records what reaches it. */
    public static class Screen extends IMBaseActivity {
        /**
         * A copy-on-write list lets the test read events while callbacks append to it, without a
         * ConcurrentModificationException.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Set by onGroupModified; the temp-group test waits for it to become non-null.
         */
        IMSDKJni.GroupParams group;

        /**
         * Records login, which logIn waits for and which the reconnect test expects to see twice.
         */
        @Override
        public void onSearchDone() { events.add("login"); }

        @Override
        public void onRecvDone() { events.add("received"); }

        @Override
        public void onTextSent(String session) { events.add("sending " + session); }

        @Override
        public void onNotifyText(String session) { events.add("sent " + session); }

        /**
         * Records found, the signal the buddy search waits for.
         */
        @Override
        public void onDisconnected() { events.add("found"); }

        @Override
        public void onBuddyParams(IMSDKJni.BuddyParams buddy) { events.add("added " + buddy.pUserId); }

        /**
         * Records deleted, the signal the buddy deletion waits for.
         */
        @Override
        public void onLogoutDone() { events.add("deleted"); }

        @Override
        public void onGroupModified(IMSDKJni.GroupParams params) {
            group = params;
            events.add("group");
        }
    }

    private Application app;
    private Backend backend;
    private Screen screen;
    private byte[] picture;
    /**
     * Maps each registered account to its numeric user id, which logIn stores in UserPrefs.
     */
    private final Map<String, Integer> ids = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        picture = Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath());
        // setup() resumes the screen, so it is attached before any test logs in.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Marks the app as the top task, so incoming messages go to the attached screen rather
        // than to a notification.
        Host.topTask(app, true);
    }

    /** Registers a user through the CMS and returns the account, the IM user id. */
    private String register(String nickname, String avatar) throws Exception {
        // 138 followed by the counter padded to eight digits gives an eleven-digit number. For
        // example, counter 12345 gives 13800012345.
        String mobile = "138" + String.format("%08d", numbers.incrementAndGet());
        // The first profile in the reply is the newly registered user; its account and user id are
        // kept.
        ProfileInfo user = Cms.register(app, -1, null, nickname, "pw", mobile, avatar, "").getProfiles(0);
        ids.put(user.getAccount(), user.getUserId());
        return user.getAccount();
    }

    /** Stores the user as the login screen does and starts the IM login as MainActivity does. */
    private void logIn(String account) throws Exception {
        UserPrefs.setUserId(ids.get(account));
        UserPrefs.setUsername(account);
        MessageService.startLogin(app);
        Host.startService(app, MessageService.class);
        // Screen records login in onSearchDone, so this waits until the service reports the IM
        // login.
        MainLooper.runUntil(() -> screen.events.contains("login"));
    }

    /** Another user sends a clip, as the backend's own call. */
    private String sendClip(String from, String to) {
        String name = "clip" + numbers.incrementAndGet();
        // The same picture bytes are stored as both the clip and its cover. Category 5 carries a
        // JSON body naming both files, with empty text and length 4.
        backend.putFile(name + ".mp4", picture);
        backend.putFile(name + ".jpg", picture);
        backend.sendMessage(from, to, 5, "{\"video\":\"" + name + ".mp4\",\"img\":\"" + name
                + ".jpg\",\"text\":\"\",\"length\":4}");
        return name;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void clipFromAnotherUserReachesTheScreenThenANotification() throws Exception {
        String alice = register("alice", "");
        String bob = register("bob", "");
        logIn(alice);

        String clip = sendClip(bob, alice);
        MainLooper.runUntil(() -> screen.events.contains("received"));
        List messages = ImManager.getInstance().getMessages(bob, 10);
        assertEquals(1, messages.size());
        MessageEntity message = (MessageEntity) messages.get(0);
        // The received clip must be downloaded into MediaUtils.voiceDir under its original name.
        // progressKey and title hold the local clip and cover paths.
        assertEquals(MediaUtils.voiceDir + clip + ".mp4", message.progressKey);
        assertArrayEquals(picture, Files.readAllBytes(new File(message.progressKey).toPath()));
        assertEquals(MediaUtils.voiceDir + clip + ".jpg", message.title);
        assertEquals("bob", message.nickname);
        assertEquals(bob, message.packetId);
        // Sent with category 5 but stored with msgType 4, so the test pins that mapping.
        assertEquals(4, message.msgType);
        assertFalse(message.isVisible);

        // No screen attached and another app on top: a notification.
        MessageService.setCallback(null);
        Host.topTask(app, false);
        sendClip(bob, alice);
        // Exactly one notification is expected, and its ticker is messages_text formatted with
        // count 1.
        MainLooper.runUntil(() -> notifications().size() == 1);
        assertEquals(app.getString(R.string.messages_text, 1), notifications().get(0).tickerText.toString());

        // The session's remind off: nothing shows.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With remind off for this session, notifications are muted but the clip is still
        // downloaded.
        ImManager.getInstance().setRemind(bob, false);
        String silent = sendClip(bob, alice);
        // The downloaded file proves the message was handled. The extra 300 ms gives any
        // notification time to appear before the test asserts none did.
        MainLooper.runUntil(() -> new File(MediaUtils.voiceDir + silent + ".mp4").exists());
        Thread.sleep(300);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messagesWhileLoggedOutShowTheOfflineCount() throws Exception {
        String alice = register("alice", "");
        String bob = register("bob", "");
        // Both clips are sent before login, so they wait as offline messages.
        sendClip(bob, alice);
        sendClip(bob, alice);

        logIn(alice);
        MainLooper.runUntil(() -> notifications().size() == 1);
        // A single notification shows offline_msgs_tips formatted with 2, the count of both
        // waiting clips.
        assertEquals(String.format(app.getString(R.string.offline_msgs_tips), 2),
                shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void networkLossAndReturnLogTheEngineInAgain() throws Exception {
        logIn(register("alice", ""));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network plus the broadcast signals a lost connection. Idling the looper
        // delivers that broadcast before the network returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second login event shows the engine logged in again once the network came back.
        MainLooper.runUntil(() -> Collections.frequency(screen.events, "login") == 2);
    }

    @Test
    public void photoSentToAContactLandsInTheirSession() throws Exception {
        String alice = register("alice", "");
        String bob = register("bob", "");
        logIn(alice);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), picture);

        // A chat message addressed to the second user, with the remaining arguments passed as they
        // stand.
        ChatMessage message = new ChatMessage(bob, "", "0.jpg", 0, 1, false);
        ImManager.getInstance().sendImageTo(photo.getPath(), message);
        MainLooper.runUntil(() -> screen.events.contains("sent " + bob));
        // The exact order is expected: login, then sending, then the send confirmation, with
        // nothing in between.
        assertEquals(Arrays.asList("login", "sending " + bob, "sent " + bob), screen.events);

        Object[] held = backend.messages(bob, alice);
        assertEquals(1, held.length);
        IMSDKJni.MessageParams params = (IMSDKJni.MessageParams) held[0];
        // The held message has category 3, and its JSON content names the uploaded image, whose
        // bytes must match the photo.
        assertEquals(3, params.eCategory);
        assertEquals(alice, params.pSender);
        String stored = new JSONObject(params.pContent).getString("img");
        assertArrayEquals(picture, backend.file(stored));
    }

    @Test
    public void searchAddAndDeleteABuddy() throws Exception {
        String alice = register("alice", "");
        // The nickname bobby starts with b, so the contact's initial is expected to be uppercase
        // B.
        String bob = register("bobby", "");
        logIn(alice);
        ImManager im = ImManager.getInstance();

        im.searchContact(bob);
        MainLooper.runUntil(() -> screen.events.contains("found"));
        Object[] found = im.getSearchContacts();
        assertEquals(1, found.length);
        Contact contact = ImManager.toContactBean((IMSDKJni.BuddyParams) found[0]);
        assertEquals("bobby", contact.getName());
        assertEquals("B", contact.initial);
        assertEquals("1", contact.buddyType);

        // The add uses the userId from the search result, while isBuddy and deleteBuddy take the
        // account.
        im.addBuddy(contact.userId);
        MainLooper.runUntil(() -> screen.events.contains("added " + bob));
        assertTrue(im.isBuddy(bob));
        assertEquals(1, im.getBuddyList().length);

        im.deleteBuddy(bob);
        MainLooper.runUntil(() -> screen.events.contains("deleted"));
        assertFalse(im.isBuddy(bob));

        // An empty account and the user's own account must each be rejected with
        // IllegalStateException. Reaching the throw fails the test.
        for (String wrong : new String[] {"", alice}) {
            try {
                im.addBuddy(wrong);
                throw new AssertionError("added " + wrong);
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void tempGroupOfThreeGetsItsUploadedAvatar() throws Exception {
        // All three users get this same uploaded image as their avatar.
        backend.putFile("head.jpg", picture);
        String alice = register("alice", "head.jpg");
        List<Contact> members = new ArrayList<>();
        for (String name : new String[] {"bob", "carol"}) {
            String account = register(name, "head.jpg");
            // Each member is looked up by account and converted to a Contact bean for
            // createTempGroup.
            members.add(ImManager.toContactBean((IMSDKJni.BuddyParams) ImManager.getInstance().getContact(account, false)));
        }
        UserPrefs.setHeadImageUrl("head.jpg");
        logIn(alice);

        ImManager.getInstance().createTempGroup(members, screen);
        MainLooper.runUntil(() -> screen.group != null);
        IMSDKJni.GroupParams group = backend.group(screen.group.GroupID);
        // GroupMemberCount is a String. The creator plus two members gives 3.
        assertEquals("3", group.GroupMemberCount);
        // The portrait key must name a PNG that the backend actually stores, which shows the
        // avatar was built and uploaded.
        assertNotNull(backend.file(group.GroupPortraitKey));
        assertTrue(group.GroupPortraitKey.endsWith(".png"));
    }

    @Test
    public void unknownResponseTypeReachesNoCallback() throws Exception {
        // The service is only created, with no login, and OnNotify is called on it directly from
        // the test thread.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        List<Object> reached = new ArrayList<>();
        MessageService.setCallback(reached::add);
        IMSDKJni.RspParams unknown = new IMSDKJni.RspParams();
        // A response type the test expects to match no handler, so the callback list must stay
        // empty.
        unknown.eRspType = 999;
        service.OnNotify(unknown);
        assertTrue(reached.isEmpty());
    }
}
