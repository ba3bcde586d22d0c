/*
 * Drives the settings screen and the screens it leads to against a local backend, each opened with
 * an explicit intent as its caller would. setUp registers a fresh user with a unique phone number
 * and fills UserPrefs as a login would. Tests then act through views and dialogs and check the
 * results in three places: UserPrefs, the server (by logging in again) and toasts or started
 * intents. The main looper is polled with MainLooper.runUntil, because network replies reach the
 * screens asynchronously. The notification test also starts the message service and sends messages
 * through the backend so that downloads trigger notifications.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rallato.Cms;
import cn.com.rallato.Host;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.R;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ii.widget.SlideSwitch;
import cn.com.rallato.im.service.MessageService;

import com.app.proto.messages.ProfileInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings and the screens it opens, each job from its screen as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Seeded from the clock modulo 1,000,000, so numbers differ between runs, and incremented on
     * each use, so every account and clip in a run gets its own.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Application app;
    private Backend backend;
    /**
     * The user's phone number, which is also the login name stored in UserPrefs.
     */
    private String mobile;

    /** A registered user, logged in as LoginProfileCallback leaves it. */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // "136" plus the counter padded to eight digits makes an eleven-digit number; a counter of
        // 4217 gives "13600004217".
        mobile = "136" + String.format("%08d", numbers.incrementAndGet());
        // Registers with password pw1 and takes the first profile in the reply. The password test
        // later logs in with pw2.
        ProfileInfo user = Cms.register(app, -1, null, "me", "pw1", mobile, "", "").getProfiles(0);
        UserPrefs.setUserId(user.getUserId());
        UserPrefs.setUsername(mobile);
        UserPrefs.setNickname("me");
    }

    private <T extends Activity> T open(Class<T> type) {
        // Starts the screen from an explicit Intent for its own type and runs it through setup, so
        // it is resumed when returned.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    private void awaitToast(int text) throws InterruptedException {
        // Compares the resolved string with the latest toast while running the main looper, so a
        // toast posted from a network callback is caught.
        MainLooper.runUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private ProfileInfo profile(String password) throws InterruptedException {
        // Logs in again and returns the profile as the server holds it. This both reads server
        // state and proves the password is currently accepted.
        return Cms.login(app, mobile, password).getProfiles(0);
    }

    private Notification notifyFrom(String sender, int expected) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes the count below refer only to this message.
        manager.cancelAll();
        String clip = "clip" + numbers.incrementAndGet();
        // The clip's content does not matter, only that it can be downloaded.
        backend.putFile(clip + ".mp4", new byte[] {1});
        // A type-5 message whose JSON names the clip. Its arrival is marked by the clip appearing
        // in voiceDir.
        backend.sendMessage(sender, mobile, 5, "{\"video\":\"" + clip + ".mp4\",\"text\":\"\"}");
        MainLooper.runUntil(() -> new File(MediaUtils.voiceDir + clip + ".mp4").exists());
        // With expected 0, the condition below is already true right after cancelAll, so this
        // pause is what gives an unwanted notification time to appear before the count is checked.
        Thread.sleep(300);
        MainLooper.runUntil(() -> shadowOf(manager).getAllNotifications().size() == expected);
        // Returns null when no notification is expected, and otherwise the first one posted.
        return expected == 0 ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void switchesDecideWhetherAndHowIncomingMessagesNotify() throws Exception {
        String sender = "135" + String.format("%08d", numbers.incrementAndGet());
        Cms.register(app, -1, null, "friend", "pw", sender, "", "");
        // The app in the background with the IM login done, as MainActivity starts it.
        Host.topTask(app, false);
        MessageService.startLogin(app);
        Host.startService(app, MessageService.class);

        SettingsActivity settings = open(SettingsActivity.class);
        SlideSwitch notify = settings.findViewById(R.id.swipe_notification);
        // The switch starts on, and one click stores notifications as disabled, so no notification
        // may follow the next message.
        assertTrue(notify.getState());
        notify.performClick();
        assertTrue(UserPrefs.isNotifyDisabled());
        Thread.sleep(2000);
        notifyFrom(sender, 0);

        // Notifications are turned back on before sound is turned off, so the next message must
        // notify, but silently.
        notify.performClick();
        ((SlideSwitch) settings.findViewById(R.id.swipe_sound)).performClick();
        assertFalse(UserPrefs.isSoundEnabled());
        Thread.sleep(2000);
        Notification notification = notifyFrom(sender, 1);
        // No DEFAULT_SOUND bit, but a vibration pattern is set: sound off leaves vibration on.
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertNotNull(notification.vibrate);
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.logout).performClick();
        MainLooper.runUntil(() -> shadowOf(settings).peekNextStartedActivityForResult() != null);
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A user id of -1 and an empty username are what logout leaves behind.
        assertEquals(-1, UserPrefs.getUserId());
        assertEquals("", UserPrefs.getUsername());

        // Returning RESULT_OK from login makes settings finish with the same code, passing the
        // result on to its own caller.
        shadowOf(settings).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        ChangePswActivity change = open(ChangePswActivity.class);
        // With both fields empty, saving does nothing and the screen stays open.
        change.findViewById(R.id.base_icon_right).performClick();
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.et_old_password)).setText("wrong");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("pw2");
        change.findViewById(R.id.base_icon_right).performClick();
        // A wrong old password is refused by the server and reported with the failure toast.
        awaitToast(R.string.user_profile_update_failure);

        ((EditText) change.findViewById(R.id.et_old_password)).setText("pw1");
        change.findViewById(R.id.base_icon_right).performClick();
        // With the right old password the screen closes, and the next line proves the new password
        // works for the same user.
        MainLooper.runUntil(change::isFinishing);
        assertEquals(UserPrefs.getUserId(), profile("pw2").getUserId());
    }

    @Test
    public void nicknameChangeReachesTheServerAndAnEmptyOneIsDropped() throws Exception {
        MyInfoActivity info = open(MyInfoActivity.class);
        TextView shown = info.findViewById(R.id.myinfo_tv_nickname);
        assertEquals("me", shown.getText().toString());

        info.findViewById(R.id.myinfo_rl_nickname).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is always true returns after the pending main-looper work has run, so
        // whatever the confirm posted is done before the server is asked.
        MainLooper.runUntil(() -> true);
        // The empty name was dropped, so the server still holds the name from setUp.
        assertEquals("me", profile("pw1").getNickname());

        info.findViewById(R.id.myinfo_rl_nickname).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shown label changes first; the stored nickname and the server copy must match it.
        MainLooper.runUntil(() -> "renamed".equals(shown.getText().toString()));
        assertEquals("renamed", UserPrefs.getNickname());
        assertEquals("renamed", profile("pw1").getNickname());

        info.findViewById(R.id.myinfo_rl_head).performClick();
        assertEquals(ChangeHeadActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newHeadClipIsUploadedAndStored() throws Exception {
        ChangeHeadActivity change = open(ChangeHeadActivity.class);
        change.findViewById(R.id.fl_user_icon_change).performClick();
        // Choosing a new head starts the face recorder with a plain start; its result is supplied
        // by hand below.
        Intent record = shadowOf(change).getNextStartedActivity();
        assertEquals(RecordFaceActivity.class.getName(), record.getComponent().getClassName());
        File clip = new File(app.getCacheDir(), "head.mp4");
        File face = new File(app.getCacheDir(), "head.jpg");
        // Asset files stand in for the recorded clip and its still picture.
        Files.copy(new File("src/main/assets/video/blue/f.mp4").toPath(), clip.toPath());
        Files.copy(new File("src/main/assets/video/blue/pic.jpg").toPath(), face.toPath());
        // The result carries both paths, under "videopath" and "faceurl". The upload button only
        // appears once it has been handled.
        shadowOf(change).receiveResult(record, Activity.RESULT_OK,
                new Intent().putExtra("videopath", clip.getPath()).putExtra("faceurl", face.getPath()));
        MainLooper.runUntil(() -> change.uploadButton.isShown());

        change.uploadButton.performClick();
        MainLooper.runUntil(change::isFinishing);
        ProfileInfo user = profile("pw1");
        // The server holds the exact bytes of both files under the names the profile now points
        // to.
        assertArrayEquals(Files.readAllBytes(face.toPath()), backend.file(user.getHead()));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), backend.file(user.getVideo()));
        // The stored picture address ends with the head name plus a -200-200 suffix, while the
        // video address ends with the bare video name.
        assertEquals("http://img.mediahost.example:80/" + user.getHead() + "-200-200", UserPrefs.getHeadImageUrl());
        assertEquals("http://img.mediahost.example:80/" + user.getVideo(), UserPrefs.getFaceVideo());
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        FeedBackActivity feedback = open(FeedBackActivity.class);
        // Send is off when the text is empty or only spaces, and on once there is real text.
        assertFalse(feedback.sendButton.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_sendmessage)).setText("  ");
        assertFalse(feedback.sendButton.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_sendmessage)).setText("more effects please");
        assertTrue(feedback.sendButton.isEnabled());

        feedback.sendButton.performClick();
        MainLooper.runUntil(feedback::isFinishing);
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // The newest feedback entry on the server is the text just sent.
        assertEquals("more effects please", backend.feedback().get(backend.feedback().size() - 1).getContent());
    }

    @Test
    public void updateCheckToastsWhenLatestAndInstallsAForcedUpdate() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.checkupdate).performClick();
        // With no update offered, the check only shows the latest-version toast.
        awaitToast(R.string.latestversion);

        byte[] apk = "package".getBytes();
        // Offered with these arguments, the update shows a dialog with no negative button that the
        // back key cannot close.
        backend.offerUpdate("9.0", 2, "better", "app-9.0.apk", apk);
        settings.findViewById(R.id.checkupdate).performClick();
        MainLooper.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // Confirming downloads the package and asks the system to view it as an APK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data path points at a local file holding exactly the offered bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
