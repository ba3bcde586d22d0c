/*
 * Drives the contact screens through their real views: the contact list, the group picker, the
 * add-friend hub and search, new friends, the address book, the group list and a user's profile.
 * Users are registered through Cms, and buddy links are set directly on Backend. Each test
 * registers users, logs one in with logIn and starts a screen with the intent its caller would
 * use. It then waits on MainLooper.runUntil for the expected state and checks the list rows,
 * started intents, results and what the ImManager singleton reports. startBeforeAnswers holds the
 * IM engine's executor, so a screen can finish setting up before its answers arrive.
 */
package cn.com.rallato.ii.contancts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.Cms;
import cn.com.rallato.Host;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.FileItem;
import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.UserInfoActivity;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.parcel.ChainedOptions;
import cn.com.rallato.ii.util.Constants;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ii.widget.SearchField;
import cn.com.rallato.ii.widget.SlideSwitch;
import cn.com.rallato.im.service.MessageService;

import com.app.proto.messages.ProfileInfo;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The contact screens, each started as its caller starts it, with users of the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Seeded from nanoTime so mobiles, and the search words built from them, differ between runs.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** What the profile's chat posts for the main screen's grid. */
    public static class Chats {
        /**
         * Filled only while an instance is registered on the EventBus; the profile test registers
         * one just around the chat tap.
         */
        final List<ChainedOptions> posted = new ArrayList<>();

        /**
         * EventBus delivers each posted ChainedOptions here, picking the method by its argument
         * type.
         */
        public void onEvent(ChainedOptions options) {
            posted.add(options);
        }
    }

    private Application app;
    private Backend backend;
    private byte[] clip;
    /**
     * The same singleton the screens use, so assertions see the buddy, fan and group state they
     * changed.
     */
    private final ImManager im = ImManager.getInstance();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Every user registered through register(String) gets this picture as head.jpg and the
        // clip below as face.mp4.
        backend.putFile("head.jpg", Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath()));
        // The clip bytes are kept so the profile test can tell when the cached copy is complete by
        // comparing lengths.
        clip = Files.readAllBytes(new File("src/main/assets/video/blue/f.mp4").toPath());
        backend.putFile("face.mp4", clip);
    }

    /** Registers a user through the CMS, with a head image and a face clip. */
    private ProfileInfo register(String nickname) throws Exception {
        return register(nickname, "head.jpg");
    }

    private ProfileInfo register(String nickname, String head) throws Exception {
        String mobile = "136" + String.format("%08d", numbers.incrementAndGet());
        // Registers with type -1 and no open id, using a fresh "136" mobile, and returns the first
        // profile of the response.
        return Cms.register(app, -1, null, nickname, "pw", mobile, head, "face.mp4").getProfiles(0);
    }

    /** Stores the user as the login screen does and starts the IM login as MainActivity does. */
    private void logIn(ProfileInfo user) {
        UserPrefs.setUserId(user.getUserId());
        UserPrefs.setUsername(user.getAccount());
        // Every user's head is stored as "head.jpg", the same value that picked contacts later
        // carry.
        UserPrefs.setHeadImageUrl("head.jpg");
        MessageService.startLogin(app);
        Host.startService(app, MessageService.class);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen while the IM engine waits, as when its answers come over a network. */
    private static <T extends Activity> T startBeforeAnswers(Class<T> type, Intent intent) {
        // The latch is counted down in finally, so the engine is released even if starting the
        // screen throws.
        CountDownLatch resumed = new CountDownLatch(1);
        // Read by reflection from IMSDKJni's private field.
        ExecutorService engine = ReflectionHelpers.getField(IMSDKJni.getInstance(), "engine");
        // Occupies the engine with a task that blocks until the screen is set up; work the screen
        // queues during setup runs after that, as long as the executor runs its tasks in order.
        engine.execute(() -> {
            try {
                resumed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            return start(type, intent);
        } finally {
            resumed.countDown();
        }
    }

    private static Contact contactAt(ListView list, int position) {
        return (Contact) list.getAdapter().getItem(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list holds only this user, whose row's button makes them a buddy. */
    private void addTheOnlyRow(ListView list, ProfileInfo user) throws InterruptedException {
        // The list must hold exactly one row, so its button is certainly the one for this user.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(user.getNickname(), text(row, R.id.contact_name));
        row.findViewById(R.id.contact_btn).performClick();
        // The row is marked "2" once the add has gone through; in the address book test a row
        // shows "1" before the add.
        MainLooper.runUntil(() -> "2".equals(contactAt(list, 0).buddyType));
        assertTrue(im.isBuddy(user.getAccount()));
    }

    @Test
    public void listShowsBuddiesByInitialTheFansBadgeAndALongPressDeletes() throws Exception {
        ProfileInfo alice = register("alice");
        ProfileInfo bob = register("bob");
        ProfileInfo anna = register("anna");
        // Alice follows Bob and Anna, and Bob also follows Alice, which makes him her one fan.
        backend.addBuddy(alice.getAccount(), bob.getAccount());
        backend.addBuddy(alice.getAccount(), anna.getAccount());
        backend.addBuddy(bob.getAccount(), alice.getAccount());
        logIn(alice);

        ContactsActivity contacts = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
        ListView list = contacts.findViewById(R.id.contacts_list_view);
        // Three items: a header row followed by the two buddies.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 3);
        View header = list.getAdapter().getView(0, null, list);
        // The header's badge counts Bob as a fan.
        assertEquals("1", text(header, R.id.add_new_contanct_unread_count));
        View first = list.getAdapter().getView(1, null, list);
        // Anna sorts before Bob, so she is the first row under "A" and Bob heads "B".
        assertEquals("A", text(first, R.id.catalog));
        assertEquals("anna", text(first, R.id.contact_name));
        assertEquals("B", text(list.getAdapter().getView(2, null, list), R.id.catalog));

        // Position 1 is Anna, since position 0 is the header; her account goes to the profile as
        // the "userid" extra.
        list.performItemClick(first, 1, 1);
        Intent profile = shadowOf(contacts).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(anna.getAccount(), profile.getStringExtra("userid"));

        // A long press at position 2 targets Bob; the view argument is null because the test calls
        // the listener directly.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        // The dialog's single button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSingleBtn).performClick();
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2);
        // The list drops to two items, and the toast reports success.
        assertEquals(app.getString(R.string.friend_delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(im.isBuddy(bob.getAccount()));
        assertTrue(im.isBuddy(anna.getAccount()));
    }

    /** Touching D on the side bar puts the first D contact at the top of the list. */
    private static void touchD(View screen, ListView list, ProfileInfo firstD) throws InterruptedException {
        View sideBar = screen.findViewById(R.id.sideBar);
        MainLooper.runUntil(() -> sideBar.getHeight() > 0);
        // Aims at the middle of the fourth of 26 equal slots (A, B, C, D), so y = height × 3.5 /
        // 26; for a 520-pixel bar that is 70.
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, sideBar.getHeight() * 3.5f / 26, 0);
        sideBar.dispatchTouchEvent(down);
        // Waits until the list has scrolled away from the top.
        MainLooper.runUntil(() -> list.getFirstVisiblePosition() > 0);
        // The row now at the top belongs to the first user under D.
        assertEquals(firstD.getAccount(), contactAt(list, list.getFirstVisiblePosition()).userId);
    }

    @Test
    public void sideBarPutsTheLettersFirstContactAtTheTopInContactsAndTheGroupPicker() throws Exception {
        ProfileInfo alice = register("alice");
        ProfileInfo firstD = null;
        // Registers "aname" through "zname" as Alice's buddies and keeps "dname" as the one
        // expected under D.
        for (char letter = 'a'; letter <= 'z'; letter++) {
            ProfileInfo buddy = register(letter + "name");
            backend.addBuddy(alice.getAccount(), buddy.getAccount());
            firstD = letter == 'd' ? buddy : firstD;
        }
        logIn(alice);

        ContactsActivity contacts = start(ContactsActivity.class, new Intent(app, ContactsActivity.class));
        ListView list = contacts.findViewById(R.id.contacts_list_view);
        // 27 items: one header plus the 26 buddies.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 27);
        touchD(contacts.getWindow().getDecorView(), list, firstD);

        CreateGroupActivity picker = start(CreateGroupActivity.class, new Intent(app, CreateGroupActivity.class));
        ListView members = picker.findViewById(R.id.list);
        // The group picker shows 28 items for the same 26 buddies.
        MainLooper.runUntil(() -> members.getAdapter().getCount() == 28);
        touchD(picker.getWindow().getDecorView(), members, firstD);
    }

    @Test
    public void pickModeReturnsTheTappedContactAsTheGridReadsIt() throws Exception {
        ProfileInfo alice = register("alice");
        ProfileInfo bob = register("bob");
        backend.addBuddy(alice.getAccount(), bob.getAccount());
        logIn(alice);

        // The "select_contact" extra of "single" puts the list into pick mode, where a tap returns
        // the contact instead of opening a profile.
        ContactsActivity contacts = start(ContactsActivity.class,
                new Intent(app, ContactsActivity.class).putExtra("select_contact", "single"));
        ListView list = contacts.findViewById(R.id.contacts_list_view);
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2);
        // Position 1 is Bob, after the header; no view is needed for the pick.
        list.performItemClick(null, 1, 1);

        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // The result carries an ArrayList of FileItem under the same "select_contact" key.
        ArrayList picks = (ArrayList) shadowOf(contacts).getResultIntent().getSerializableExtra("select_contact");
        FileItem pick = (FileItem) picks.get(0);
        // The FileItem fields are reused as the grid reads them: faceUrl holds the account,
        // videoPath the nickname, desc the head and name the video.
        assertEquals(bob.getAccount(), pick.faceUrl);
        assertEquals("bob", pick.videoPath);
        assertEquals("head.jpg", pick.desc);
        assertEquals("face.mp4", pick.name);
    }

    @Test
    public void searchFromTheHubFindsOthersButNotTheUserAndAddsFromARow() throws Exception {
        // A fresh word, used as Alice's nickname and as the start of the other user's, so a search
        // for it matches both.
        String word = "n" + numbers.incrementAndGet();
        ProfileInfo alice = register(word);
        // Only this user may appear in the results, since the searcher is left out.
        ProfileInfo other = register(word + "x");
        logIn(alice);

        AddFriendMainActivity hub = start(AddFriendMainActivity.class, new Intent(app, AddFriendMainActivity.class));
        EditText field = ((SearchField) hub.findViewById(R.id.search_editText_field)).getEditText();
        // A search with the field still empty starts no screen.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(hub).getNextStartedActivity());
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The results screen is started from the exact intent the hub sent.
        AddFriendSearchResultActivity search = startBeforeAnswers(AddFriendSearchResultActivity.class,
                shadowOf(hub).getNextStartedActivity());
        ListView list = search.findViewById(R.id.contact_list);
        MainLooper.runUntil(() -> list.getAdapter() != null);
        // Alice's own match is absent, so the only row is the other user, whose button adds them.
        addTheOnlyRow(list, other);

        // Searching for Alice's own account leaves nothing to show, so the empty view appears.
        AddFriendSearchResultActivity none = startBeforeAnswers(AddFriendSearchResultActivity.class,
                new Intent(app, AddFriendSearchResultActivity.class).putExtra("searchkey", alice.getAccount()));
        View empty = none.findViewById(R.id.contact_list_empty_view);
        // The empty view may only appear once the engine's answer has been handled, so the test
        // waits for it.
        MainLooper.runUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void newFriendsListsAFanWhoIsAddedBackAndTheCountClears() throws Exception {
        ProfileInfo alice = register("alice");
        ProfileInfo bob = register("bob");
        // Only Bob follows, so Alice has one new fan.
        backend.addBuddy(bob.getAccount(), alice.getAccount());
        logIn(alice);

        AddFriendMainActivity hub = start(AddFriendMainActivity.class, new Intent(app, AddFriendMainActivity.class)
                .putExtra("fanscount", im.getNewFansCount()));
        // Opening new friends passes the count on and clears it.
        hub.findViewById(R.id.add_new_contanct_layout).performClick();
        Intent fansIntent = shadowOf(hub).getNextStartedActivity();
        // The fans screen receives the count of 1 that the hub had.
        assertEquals(1, fansIntent.getIntExtra("fanscount", 0));
        // ImManager's count is reset as soon as the fans screen is opened.
        assertEquals(0, im.getNewFansCount());
        hub.finish();
        // Finishing the hub reports "clearfc" as true to its caller.
        assertTrue(shadowOf(hub).getResultIntent().getBooleanExtra("clearfc", false));

        NewFriendActivity fans = start(NewFriendActivity.class, fansIntent);
        // Bob is the fan's only row, and adding him back makes him a buddy.
        addTheOnlyRow(fans.findViewById(R.id.contact_list), bob);
    }

    @Test
    public void addressBookMarksUsersInvitesOthersBySmsAndAddsAUser() throws Exception {
        ProfileInfo alice = register("alice");
        ProfileInfo bob = register("bob");
        logIn(alice);
        // A fake address book with three phones: Alice's own, an unregistered number and Bob's.
        RoboCursor phones = new RoboCursor();
        phones.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        phones.setResults(new Object[][] {{"Me", alice.getPhone()}, {"Carl", "13000000001"}, {"Bob", bob.getPhone()}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, phones);

        AddressBookActivity book = start(AddressBookActivity.class, new Intent(app, AddressBookActivity.class));
        ListView list = book.findViewById(R.id.contact_list);
        // All three entries become rows.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 3);
        // The registered user Bob comes first, marked "1", and is shown by his nickname rather
        // than the book's "Bob".
        assertEquals("1", contactAt(list, 0).buddyType);
        assertEquals(bob.getAccount(), contactAt(list, 0).userId);
        assertEquals("bob", text(list.getAdapter().getView(0, null, list), R.id.name));
        assertEquals("0", contactAt(list, 1).buddyType);
        // The third row shows no invite button.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.invite).getVisibility());

        View carl = list.getAdapter().getView(1, null, list);
        // The unregistered number is marked "0" and its button reads as an invitation.
        assertEquals(app.getString(R.string.invite_text), text(carl, R.id.invite));
        carl.findViewById(R.id.invite).performClick();
        Intent sms = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13000000001", sms.getDataString());
        // The SMS body is the invitation text followed by the site URL.
        assertEquals(app.getString(R.string.invitation_text) + Constants.siteUrl, sms.getStringExtra("sms_body"));

        // On a registered user's row the same button adds them instead of inviting.
        list.getAdapter().getView(0, null, list).findViewById(R.id.invite).performClick();
        MainLooper.runUntil(() -> "2".equals(contactAt(list, 0).buddyType));
        assertTrue(im.isBuddy(bob.getAccount()));
    }

    @Test
    public void groupOfOneIsRefusedAndOfTwoIsCreatedWithAnUploadedAvatar() throws Exception {
        ProfileInfo alice = register("alice");
        for (String name : new String[] {"bob", "carol"}) {
            backend.addBuddy(alice.getAccount(), register(name).getAccount());
        }
        logIn(alice);

        // The controller is kept so the screen can be paused and resumed later to reload its list.
        ActivityController<GroupIMActivity> controller = Robolectric.buildActivity(GroupIMActivity.class).setup();
        GroupIMActivity groups = controller.get();
        ListView groupList = groups.findViewById(R.id.groupim);
        // The first row of the group list opens the member picker.
        groupList.getAdapter().getView(0, null, groupList).performClick();
        CreateGroupActivity create = start(CreateGroupActivity.class, shadowOf(groups).getNextStartedActivity());
        ListView list = create.findViewById(R.id.list);
        // Four items for Alice's two buddies.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 4);

        // With only row 2 ticked, sending shows no dialog and the group is not made.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        create.findViewById(R.id.btn_send).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Ticking row 3 as well gives two members, so sending goes through and the picker
        // finishes.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        create.findViewById(R.id.btn_send).performClick();
        MainLooper.runUntil(create::isFinishing);
        List made = im.getGroupList();
        assertEquals(1, made.size());
        GroupParams group = (GroupParams) made.get(0);
        // The member count is "3": Alice plus the two picked.
        assertEquals("3", group.GroupMemberCount);
        // The group's portrait was uploaded and can be found on the backend under its key.
        assertNotNull(backend.file(group.GroupPortraitKey));

        // Pausing and resuming reloads the list, which now holds the new group after the first
        // row.
        controller.pause().resume();
        assertEquals(2, groupList.getAdapter().getCount());
        assertEquals(group.GroupName, text(groupList.getAdapter().getView(1, null, groupList), R.id.group_name));
    }

    /** Starts the group picker, ticks the buddies at these rows and sends. */
    private static void createGroup(int... rows) throws InterruptedException {
        CreateGroupActivity create = start(CreateGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CreateGroupActivity.class));
        ListView list = create.findViewById(R.id.list);
        // Six items for four buddies; rows 2 to 5 are Bob, Carol, Dave and Erin.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 6);
        for (int row : rows) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        }
        create.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void twoGroupsSentWhileHeadsStillLoadEachGetTheirOwnMembers() throws Exception {
        // Bob's and Erin's heads are on a slow host, which answers each when the test lets it: the
        // second group's heads are all in while the first one still waits for Bob's.
        byte[] head = backend.file("head.jpg");
        CountDownLatch bobsHead = new CountDownLatch(1);
        CountDownLatch erinsHead = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Requests for paths under /bob wait on Bob's latch, and every other path waits on Erin's.
        slow.createContext("/", exchange -> {
            try {
                (exchange.getRequestURI().getPath().startsWith("/bob") ? bobsHead : erinsHead).await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, head.length);
            exchange.getResponseBody().write(head);
            exchange.close();
        });
        // A cached pool gives each request its own thread, so Erin's answer is not stuck behind
        // Bob's blocked one.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        String host = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        try {
            ProfileInfo alice = register("alice");
            // Only Bob's and Erin's heads point at the slow host; Carol and Dave use head.jpg.
            backend.addBuddy(alice.getAccount(), register("bob", host + "bob.jpg").getAccount());
            backend.addBuddy(alice.getAccount(), register("carol").getAccount());
            backend.addBuddy(alice.getAccount(), register("dave").getAccount());
            backend.addBuddy(alice.getAccount(), register("erin", host + "erin.jpg").getAccount());
            logIn(alice);

            // Both groups are sent before any head has arrived.
            createGroup(2, 3, 4); // bob, carol, dave
            createGroup(3, 5); // carol, erin
            // Releasing Erin first lets the second group, with Carol and Erin, finish while the
            // first still waits.
            erinsHead.countDown();
            MainLooper.runUntil(() -> im.getGroupList().size() == 1);
            // Bob's head arrives only now, so the first group is created second.
            bobsHead.countDown();
            MainLooper.runUntil(() -> im.getGroupList().size() == 2);
            // The group made first holds Alice, Carol and Erin, which gives "3".
            assertEquals("3", ((GroupParams) im.getGroupList().get(0)).GroupMemberCount);
            // The group made second holds Alice, Bob, Carol and Dave, which gives "4", so neither
            // took the other's members.
            assertEquals("4", ((GroupParams) im.getGroupList().get(1)).GroupMemberCount);
        } finally {
            // Releasing both latches again, a no-op if already done, lets any handler still
            // waiting finish before the server stops at once.
            bobsHead.countDown();
            erinsHead.countDown();
            slow.stop(0);
        }
    }

    @Test
    public void profileShowsTheFriendsClipFollowsChatsKeepsTheSaveSwitchAndUnfollows() throws Exception {
        ProfileInfo alice = register("alice");
        ProfileInfo bob = register("bob");
        logIn(alice);

        ActivityController<UserInfoActivity> page = Robolectric.buildActivity(UserInfoActivity.class,
                UserInfoActivity.createIntent(app, bob.getAccount())).setup();
        UserInfoActivity profile = page.get();
        assertEquals("bob", ((TextView) profile.findViewById(R.id.nicknameText)).getText().toString());
        // The clip is cached under the path built from its name.
        File cached = new File(StringUtils.buildCachePath("face.mp4"));
        // The profile is ready once the cached copy has reached the clip's full length.
        MainLooper.runUntil(() -> cached.length() == clip.length);
        // Tapping the face shows the clip's view.
        profile.findViewById(R.id.userFace).performClick();
        assertNotNull(profile.findViewById(R.id.vd));
        // Turned while the clip shows, the screen comes back with the clip.
        profile = page.recreate().get();
        // After recreate the clip's view is back, and back then closes it.
        assertNotNull(profile.findViewById(R.id.vd));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(profile.findViewById(R.id.vd));

        // The chat button stays hidden while Alice does not follow Bob.
        assertEquals(View.GONE, profile.findViewById(R.id.chatButton).getVisibility());
        // Followed, and the clip opened before the answer comes: back on the profile, it shows.
        profile.findViewById(R.id.followButton).performClick();
        profile.findViewById(R.id.userFace).performClick();
        // An empty task waits until the engine has run what was queued before it, which includes
        // the follow.
        ReflectionHelpers.<ExecutorService>getField(IMSDKJni.getInstance(), "engine").submit(() -> { }).get();
        // Running the main looper delivers the follow's answer while the clip is still showing.
        shadowOf(Looper.getMainLooper()).idle(); // the answer came
        // Leaving the clip must show the followed state, which the answer set while the clip
        // covered the page.
        profile.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Button follow = profile.findViewById(R.id.followButton);
        assertEquals(app.getString(R.string.follow_cancel), follow.getText().toString());
        assertTrue(im.isBuddy(bob.getAccount()));

        Chats chats = new Chats();
        // Registered only for the chat tap, so only what that tap posts is collected.
        EventBus.getDefault().register(chats);
        profile.findViewById(R.id.chatButton).performClick();
        EventBus.getDefault().unregister(chats);
        assertEquals("cn.com.rallato.app.activity.MainActivity",
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The chat posts a count of 2 for the main screen's grid.
        assertEquals(2, chats.posted.get(0).count);
        // The contact carries the same field mapping as a picked contact.
        FileItem chat = chats.posted.get(0).contact;
        assertEquals(bob.getAccount(), chat.faceUrl);
        assertEquals("face.mp4", chat.name);
        assertEquals("head.jpg", chat.desc);
        assertTrue(profile.isFinishing());

        // A fresh profile page for Bob, now a buddy.
        profile = start(UserInfoActivity.class, UserInfoActivity.createIntent(app, bob.getAccount()));
        SlideSwitch save = profile.findViewById(R.id.saveSwitch);
        // The save switch starts on for a buddy; turning it off sets pIsSave to "0".
        assertTrue(save.getState());
        save.performClick();
        MainLooper.runUntil(() -> "0".equals(((BuddyParams) im.getContact(bob.getAccount(), false)).pIsSave));

        profile.findViewById(R.id.followButton).performClick();
        // For a buddy the follow button asks first, and only the positive button unfollows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.runUntil(() -> !im.isBuddy(bob.getAccount()));
        // Unfollowing closes the profile.
        assertTrue(profile.isFinishing());
    }
}
