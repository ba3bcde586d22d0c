/*
 * Runs the login and registration screens end to end against a Backend started for each test.
 * Users are made through Cms, screens are built with Robolectric and driven by typing and clicks.
 * Results are read from toasts, the activity result, UserPrefs and started intents.
 * MainLooper.runUntil waits for the asynchronous replies, and imLoginStarted checks that a screen
 * queued the MessageService start that begins the IM login.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rallato.Cms;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.R;
import cn.com.rallato.app.wxapi.WXEntryActivity;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.im.service.MessageService;

import com.app.proto.messages.ProfileInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in and register, each screen started as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Starts from a clock value below 1000000 and rises by one per call, so within a run no two
     * calls give the same mobile.
     */
    private static final AtomicInteger numbers = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Application app;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        UserPrefs.setNickname(""); // no name left by an earlier login
    }

    private static String newMobile() {
        // For example, a counter of 42 gives 13700000042.
        return "137" + String.format("%08d", numbers.incrementAndGet());
    }

    /** Registers a user through the CMS, as a finished registration leaves it. */
    private ProfileInfo register(int loginType, String openId, String mobile) throws Exception {
        // loginType -1 with a null openId makes a password account; the tests use 1 with a QQ
        // openId and 2 with a WeChat one. The nickname "nick" and password "pw1" are checked
        // later.
        return Cms.register(app, loginType, openId, "nick", "pw1", mobile, "face.jpg", "face.mp4").getProfiles(0);
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
    }

    private void awaitToast(int text) throws InterruptedException {
        // Compares against the latest toast only, so a toast with the same text left from an
        // earlier step satisfies it at once.
        MainLooper.runUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The IM login that the screen asked for, if any. */
    private boolean imLoginStarted() {
        Intent started;
        // Drains the queue of started services, so a later call sees only starts made after this
        // one; it returns at the first MessageService start.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(MessageService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private ActivityController<LoginActivity> loginScreen() {
        // setup() takes the screen through create, start and resume, so its views exist.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
    }

    private LoginActivity openLogin() {
        return loginScreen().get();
    }

    /** Taps WeChat; WeChat's answer comes back through WXEntryActivity to this login screen. */
    private static void signInWithWeixin(ActivityController<LoginActivity> login) {
        click(login.get(), R.id.btn_weixin);
        // The click's next started activity is the WXEntryActivity intent; building that activity
        // produces the answer, an intent back to LoginActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();
        Intent answer = shadowOf(entry).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), answer.getComponent().getClassName());
        // The answer goes to the same login screen through newIntent, not to a new one.
        login.newIntent(answer);
    }

    @Test
    public void logInByPasswordStoresTheUserAndStartsTheImLogin() throws Exception {
        String mobile = newMobile();
        ProfileInfo user = register(-1, null, mobile);
        LoginActivity login = openLogin();

        type(login, R.id.username_et, mobile);
        // A wrong password first: the loading dialog shows, the failure toast follows and the
        // screen stays open.
        type(login, R.id.password_et, "wrong");
        click(login, R.id.login_btn);
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView);
        assertTrue(hint.isShown());
        assertEquals(app.getString(R.string.hint_loading), hint.getText().toString());
        awaitToast(R.string.login_failed);
        assertFalse(login.isFinishing());

        type(login, R.id.password_et, "pw1");
        click(login, R.id.login_btn);
        // The right password finishes the screen with RESULT_OK after storing the user; the
        // nickname "nick" can only come from this login, because setUp blanked it.
        MainLooper.runUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.getUserId(), UserPrefs.getUserId());
        assertEquals(mobile, UserPrefs.getUsername());
        assertEquals("nick", UserPrefs.getNickname());
        assertTrue(imLoginStarted());
    }

    @Test
    public void weixinLogsInAKnownAccountAndSendsANewOneToRegister() throws Exception {
        String openId = "wx" + newMobile();
        ProfileInfo user = register(2, openId, newMobile());
        ActivityController<LoginActivity> login = loginScreen();
        // Sets the openId and name that the next WeChat sign-in returns, matching the account
        // registered above.
        WXAPIFactory.signIn(openId, "WeChat friend");
        signInWithWeixin(login);
        // Waits for both the finish and the stored WeChat name, which need not arrive together.
        MainLooper.runUntil(() -> login.get().isFinishing() && "WeChat friend".equals(UserPrefs.getWxName()));
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        assertEquals(user.getUserId(), UserPrefs.getUserId());
        assertEquals("nick", UserPrefs.getNickname());
        assertTrue(imLoginStarted());

        ActivityController<LoginActivity> newcomer = loginScreen();
        // An openId with no account: the screen stores the name and sends the user to register
        // with type 2.
        WXAPIFactory.signIn("wx-new" + newMobile(), "微信新人");
        signInWithWeixin(newcomer);
        MainLooper.runUntil(() -> shadowOf(newcomer.get()).peekNextStartedActivity() != null
                && "微信新人".equals(UserPrefs.getWxName()));
        Intent next = shadowOf(newcomer.get()).getNextStartedActivity();
        assertEquals(RegisterPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", -1));
        // Registration step two, started directly, fills its name field from the stored WeChat
        // name.
        RegisterNamePasswordActivity step = Robolectric.buildActivity(RegisterNamePasswordActivity.class,
                new Intent(app, RegisterNamePasswordActivity.class).putExtra("phone", newMobile()).putExtra("type", 2))
                .setup().get();
        assertEquals("微信新人", ((EditText) step.findViewById(R.id.name)).getText().toString());

        // A null sign-in counts as cancelled: a toast, and the screen stays open.
        WXAPIFactory.signIn(null, null);
        signInWithWeixin(newcomer);
        awaitToast(R.string.user_is_cancel);
        assertFalse(newcomer.get().isFinishing());
    }

    @Test
    public void qqLogsInAKnownAccountAndSendsANewOneToRegister() throws Exception {
        String openId = "qq" + newMobile();
        // Type 1 with this openId makes an account the QQ sign-in will find.
        ProfileInfo user = register(1, openId, newMobile());
        LoginActivity login = openLogin();
        Tencent.signIn(openId, "QQ friend");
        click(login, R.id.btn_qq);
        MainLooper.runUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(user.getUserId(), UserPrefs.getUserId());

        login = openLogin();
        Tencent.signIn("qq-new" + newMobile(), "Newcomer");
        click(login, R.id.btn_qq);
        // An effectively final copy for the lambda below, since login was reassigned.
        LoginActivity screen = login;
        MainLooper.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));
        assertEquals("Newcomer", UserPrefs.getTqName());

        // A null QQ sign-in shows the QQ cancel toast.
        Tencent.signIn(null, null);
        click(login, R.id.btn_qq);
        awaitToast(R.string.toast_qq_cancel_login);
    }

    @Test
    public void registerPhoneChecksTheNumberAndTheCode() throws Exception {
        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class,
                new Intent(app, RegisterPhoneActivity.class).putExtra("type", -1)).setup().get();
        // An empty number is rejected with phone_err.
        click(phone, R.id.getcode);
        awaitToast(R.string.phone_err);

        String taken = newMobile();
        // Registering this number first makes the code request report it as taken.
        register(-1, null, taken);
        type(phone, R.id.phone_number, taken);
        click(phone, R.id.getcode);
        awaitToast(R.string.mobile_already_registered);

        // A number the SMS gateway can't text: the send fails and the button works again.
        type(phone, R.id.phone_number, "12345");
        click(phone, R.id.getcode);
        awaitToast(R.string.sms_send_fail);
        // Clears the first failure toast; otherwise the second wait would match the same text at
        // once and prove nothing about the second tap.
        ShadowToast.reset();
        click(phone, R.id.getcode);
        awaitToast(R.string.sms_send_fail);

        String mobile = newMobile();
        type(phone, R.id.phone_number, mobile);
        click(phone, R.id.getcode);
        // Waits until the backend holds a code for this number and the countdown view is shown.
        MainLooper.runUntil(() -> backend.smsCode(mobile) != null
                && phone.findViewById(R.id.seconds).getVisibility() == View.VISIBLE);
        // Right after the send, the countdown text starts with 5.
        assertTrue(((TextView) phone.findViewById(R.id.seconds)).getText().toString().startsWith("5"));

        String code = backend.smsCode(mobile);
        // A code sure to differ from the real one: 111111 if the real one is 000000, else 000000.
        type(phone, R.id.verifycode, code.equals("000000") ? "111111" : "000000");
        assertEquals(View.VISIBLE, phone.findViewById(R.id.under).getVisibility());
        click(phone, R.id.under);
        awaitToast(R.string.verifycode_error);

        type(phone, R.id.verifycode, code);
        click(phone, R.id.under);
        MainLooper.runUntil(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(RegisterNamePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("phone"));
        // The default here is 0, so reading -1 proves the type was passed on.
        assertEquals(-1, next.getIntExtra("type", 0));
    }

    @Test
    public void registerWithAFaceClipLogsTheNewUserIn() throws Exception {
        String mobile = newMobile();
        RegisterNamePasswordActivity step = Robolectric.buildActivity(RegisterNamePasswordActivity.class,
                new Intent(app, RegisterNamePasswordActivity.class).putExtra("phone", mobile).putExtra("type", -1))
                .setup().get();
        type(step, R.id.password, "pw2");
        click(step, R.id.next_btn);
        // Without a nickname the step refuses to go on.
        awaitToast(R.string.nickname_not_empty);

        // The face clip, as RecordFaceActivity returns it.
        click(step, R.id.face);
        Intent record = shadowOf(step).getNextStartedActivity();
        assertEquals(RecordFaceActivity.class.getName(), record.getComponent().getClassName());
        File clip = new File(app.getCacheDir(), "face.mp4");
        File face = new File(app.getCacheDir(), "f1.jpg");
        Files.copy(new File("src/main/assets/video/blue/f.mp4").toPath(), clip.toPath());
        Files.copy(new File("src/main/assets/video/blue/pic.jpg").toPath(), face.toPath());
        // Returns copies of the bundled clip and picture as RecordFaceActivity's result, under its
        // videopath and faceurl keys.
        shadowOf(step).receiveResult(record, Activity.RESULT_OK,
                new Intent().putExtra("videopath", clip.getPath()).putExtra("faceurl", face.getPath()));

        type(step, R.id.name, "Newbie");
        click(step, R.id.next_btn);
        MainLooper.runUntil(() -> shadowOf(step).peekNextStartedActivity() != null);
        Intent main = shadowOf(step).getNextStartedActivity();
        assertEquals("cn.com.rallato.app.activity.MainActivity", main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromregister", false));
        assertTrue(UserPrefs.isFromRegister());
        assertEquals(mobile, UserPrefs.getUsername());
        assertTrue(imLoginStarted());

        // A fresh login with pw2 reads back what registration stored: the same user id, the
        // nickname, an uploaded head, and a video of exactly the clip's byte length.
        ProfileInfo user = Cms.login(app, mobile, "pw2").getProfiles(0);
        assertEquals(UserPrefs.getUserId(), user.getUserId());
        assertEquals("Newbie", user.getNickname());
        assertNotNull(backend.file(user.getHead()));
        assertEquals(Files.size(clip.toPath()), backend.file(user.getVideo()).length);
    }
}
