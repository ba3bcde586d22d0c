/*
 * Runs the app's main screen end to end against an in-process backend and a fake camera and
 * microphone. Each test logs a user in through UserPrefs and opens the launcher activity. It then
 * drives the screen with touches: the session grid's tiles, the graffiti layer, and the record
 * gestures on a tile. Results are checked in the messages and files the backend holds. The screens
 * the main screen starts (login, contacts, preview, settings) are built by hand from the captured
 * intents, and their results are fed back with receiveResult. This mirrors a round trip that
 * Robolectric does not perform by itself.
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.Accounts;
import cn.com.rallato.Device;
import cn.com.rallato.Host;
import cn.com.rallato.MainLooper;
import cn.com.rallato.Media;
import cn.com.rallato.app.FileItem;
import cn.com.rallato.app.R;
import cn.com.rallato.app.StoragePaths;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.contancts.ContactsActivity;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.im.service.MessageService;
import cn.com.rallato.ui.view.CameraView;
import cn.com.rallato.ui.view.RoundVideo;

import com.app.proto.messages.ProfileInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The main screen from the app's start, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Byte count of one 640 by 480 preview frame at 12 bits per pixel (a full-size luma plane plus
     * quarter-size chroma), the size used in the surfaceChanged calls: 307200 * 3 / 2 = 460800.
     */
    private static final int FRAME = 640 * 480 * 3 / 2;

    private Application app;
    /**
     * The fake server started fresh for each test; messages and files are read back from it to see
     * what the app sent.
     */
    private Backend backend;
    private MainActivity main;
    /**
     * Kept so a test can recreate the activity.
     */
    private ActivityController<MainActivity> controller;

    /** A device with cameras and a microphone, this app on top. */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        IMSDKJni.getInstance().SetUserId(""); // a new process: the IM engine knows no user yet
        // Device setup runs before any activity is built, so the camera the screen opens is the
        // faked one.
        Device.setUp(app);
        Host.topTask(app, true);
    }

    /** Starts the launcher activity; the surface comes up and the camera opens, as on a device. */
    private MainActivity launch() {
        // Uses the launcher's own intent, so the activity starts exactly as it does from the home
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        CameraView camera = main.findViewById(R.id.cameraview);
        // No real surface comes up under Robolectric, so every holder callback is told of a 640 by
        // 480 surface; this is the size FRAME assumes.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(camera.getHolder(), 0, 640, 480);
        }
        return main;
    }

    /** Logs a new user in as the login screen leaves it, then opens the main screen and its IM login. */
    private ProfileInfo logInAndLaunch() throws Exception {
        // The user is registered on the backend first, and its id and account are then written to
        // UserPrefs before launch, so the screen starts as logged in and does not open
        // LoginActivity.
        ProfileInfo me = Accounts.register(app, "me", "me.jpg", "me.mp4");
        UserPrefs.setUserId(me.getUserId());
        UserPrefs.setUsername(me.getAccount());
        UserPrefs.setNickname("me");
        launch();
        // The message service starts after the screen, in the order the app's start brings them
        // up.
        Host.startService(app, MessageService.class);
        return me;
    }

    private Camera camera() {
        // Reaches the view's private camera by reflection, so it is only valid after launch.
        return ReflectionHelpers.getField(main.cameraView, "camera");
    }

    /** The camera hands over a grey frame. */
    private void feedFrame() {
        byte[] frame = new byte[FRAME];
        // Every byte at 0x80 gives mid luma and neutral chroma, so the frame decodes to a flat
        // grey of about 128 in each channel.
        Arrays.fill(frame, (byte) 0x80);
        shadowOf(camera()).invokePreviewCallback(frame);
    }

    /** The session grid's tile named so, or null. */
    private View tile(String name) {
        // Searches the whole window, so tiles in any fragment or scroll position are found.
        return find(main.getWindow().getDecorView(), name);
    }

    /**
     * Depth-first search. A view matches only when the name label is its direct child.
     * findViewById would also find that label from any outer container, so this check stops the
     * match from landing on an ancestor. Returns the matched row's frameLayout2, the touch target
     * the tests use as the tile.
     */
    private static View find(View view, String name) {
        TextView label = view.findViewById(R.id.toUserName);
        if (label != null && label.getParent() == view && name.equals(label.getText().toString())) {
            return view.findViewById(R.id.frameLayout2);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View awaitTile(String name) throws InterruptedException {
        // The grid fills in asynchronously, so the test waits for the row before looking it up
        // again.
        MainLooper.runUntil(() -> tile(name) != null);
        return tile(name);
    }

    private void touch(View view, int action, float y) {
        // Touches at the horizontal middle of the view, with only y varying; the events are not
        // idled, so callers choose when the looper runs.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void idle(long millis) {
        // Advances the main looper's clock, which also fires delayed runnables such as long-press
        // and double-tap timeouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loggedOutTheLoginScreenOpensAndCancelLeaves() {
        // A user id of -1 makes the screen treat the user as logged out.
        UserPrefs.setUserId(-1);
        launch();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A cancelled login must end the main screen rather than leaving it open with no user.
        shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPhotoAndAClipFromAFriendShowAsATileAndPlay() throws Exception {
        ProfileInfo me = logInAndLaunch();
        // The friend must exist on the backend before its messages can reach this user.
        String friend = Accounts.register(app, "friend", "friend.jpg", "friend.mp4").getAccount();
        backend.putFile("hi.jpg", Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath()));
        // The clip's bytes are not a real video; the player's length comes from the media info
        // provider set below.
        backend.putFile("hi.mp4", new byte[] {1, 2, 3});
        // The test treats category 3 as a photo and category 5 as a clip, matching what it checks
        // on the send side.
        backend.sendMessage(friend, me.getAccount(), 3, "{\"img\":\"hi.jpg\",\"text\":\"\"}");
        backend.sendMessage(friend, me.getAccount(), 5, "{\"video\":\"hi.mp4\",\"text\":\"\",\"length\":2}");
        // Waits until the friend's tile exists and its row badge counts both messages.
        MainLooper.runUntil(() -> tile("friend") != null && "2".equals(
                ((TextView) ((View) tile("friend").getParent()).findViewById(R.id.badgeView)).getText().toString()));
        View tile = tile("friend");

        // A double tap plays the friend's clip on the tile.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        RoundVideo face = ((View) tile.getParent()).findViewById(R.id.img_video_uri);
        TextureView video = face.findViewById(R.id.vd);
        // No surface texture appears by itself here, so the test reports one to the video view.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 200);
        // Two down-up pairs 100 ms apart form a double tap.
        for (int tap = 0; tap < 2; tap++) {
            touch(tile, MotionEvent.ACTION_DOWN, 10);
            touch(tile, MotionEvent.ACTION_UP, 10);
            idle(100);
        }
        MainLooper.runUntil(() -> face.playing);

        // Lets the double-tap window pass, so the single tap that follows is handled as a tap of
        // its own.
        idle(400);
        touch(tile, MotionEvent.ACTION_DOWN, 10);
        touch(tile, MotionEvent.ACTION_UP, 10);
        idle(400);
        MainLooper.runUntil(() -> main.playerFragment.isVisible());
        View player = main.playerFragment.getView();
        assertEquals("friend", ((TextView) player.findViewById(R.id.name_label)).getText().toString());
        TextView count = player.findViewById(R.id.tv_unread_count);
        // The player's unread counter starts from the same two messages the badge showed.
        assertEquals("2", count.getText().toString());

        // Save copies the shown photo to the album; the counter deletes the message, the last one closes.
        MainLooper.runUntil(() -> ((ImageView) player.findViewById(R.id.video_cover_image)).getDrawable() != null);
        assertTrue(player.findViewById(R.id.video_cover_image).isShown());
        player.findViewById(R.id.tv_save).performClick();
        // Exactly one JPEG lands in the app's video folder, so Save copies the photo once.
        assertEquals(1, new File(StoragePaths.iiVideoDir).list((dir, name) -> name.endsWith(".jpg")).length);
        count.performClick();
        assertEquals("1", count.getText().toString());
        // One tap on the counter removes one message on the backend too, so one of the friend's
        // messages to this user remains.
        assertEquals(1, backend.messages(me.getAccount(), friend).length);
        count.performClick();
        // Deleting the last message closes the player.
        MainLooper.runUntil(() -> !main.playerFragment.isVisible());
    }

    @Test
    public void theFirstRunTipsKeepTheirPicturesWhenTheScreenIsMadeAgain() throws Exception {
        // A first run, whatever ran before in this process.
        UserPrefs.getPrefs().edit().putBoolean("show_tips", true).commit();
        // The tips dialog is shown after a delay, which the two-second idle covers.
        logInAndLaunch();
        idle(2000);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tipsDialog"));
        // A configuration change makes the screen again, and with it the tips the system restores.
        main = controller.recreate().get();
        idle(100);
        Fragment tips = main.getSupportFragmentManager().findFragmentByTag("tipsDialog");
        ViewPager pager = tips.getView().findViewById(R.id.pager);
        ImageView page = (ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The restored first page still has its picture set.
        assertNotNull(page.getDrawable());
    }

    /** The friend picked through the add tile and Contacts, as a user adds a tile. */
    private View pickFriend(String friend) throws Exception {
        // The add tile carries the cortana string resource as its name.
        View add = awaitTile(app.getString(R.string.cortana));
        ((View) add.getParent()).findViewById(R.id.ivMessage).performClick();
        // Contacts is opened for a result, so the pick must be delivered back through
        // receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        ListView list = contacts.findViewById(R.id.contacts_list_view);
        // Waits for both contact rows. Position 1, the second row, is the one clicked as the
        // friend.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        // Hands the Contacts result back to the main screen, which adds the friend's tile.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        return awaitTile("friend");
    }

    /** Presses the tile past the long press while the camera gives a second of frames. */
    private void pressAndRecord(View tile) throws InterruptedException {
        touch(tile, MotionEvent.ACTION_DOWN, 10);
        // 700 ms is past the standard 500 ms long-press timeout, so the press counts as a hold
        // before any frames arrive.
        idle(700);
        Device.feedFrames(camera(), 1000);
    }

    private Object[] sentTo(String friend, String me) {
        // backend.messages takes the recipient first, so sentTo(friend, me) lists what this user
        // sent to the friend.
        return backend.messages(friend, me);
    }

    @Test
    public void aTapSendsAPhotoAndAHoldSendsAClip() throws Exception {
        ProfileInfo me = logInAndLaunch();
        String friend = Accounts.register(app, "friend", "friend.jpg", "friend.mp4").getAccount();
        // The friend must be a buddy before Contacts lists them.
        backend.addBuddy(me.getAccount(), friend);
        View tile = pickFriend(friend);

        // A stroke on the graffiti layer: the photo after it carries the bundled watermark.
        Media.copyBundled(app);
        View graffiti = main.findViewById(R.id.graffiti);
        // A vertical stroke from y 10 to y 200 marks the graffiti layer. The photo taken next is
        // checked for the watermark rather than the stroke.
        touch(graffiti, MotionEvent.ACTION_DOWN, 10);
        touch(graffiti, MotionEvent.ACTION_MOVE, 200);
        touch(graffiti, MotionEvent.ACTION_UP, 200);
        // A frame must be delivered before the tap, or there is no picture to send.
        feedFrame();
        touch(tile, MotionEvent.ACTION_DOWN, 10);
        touch(tile, MotionEvent.ACTION_UP, 10);
        // A single tap is only confirmed once the double-tap window has passed, hence the idle
        // before waiting for the send.
        idle(400);
        MainLooper.runUntil(() -> sentTo(friend, me.getAccount()).length == 1);
        IMSDKJni.MessageParams photo = (IMSDKJni.MessageParams) sentTo(friend, me.getAccount())[0];
        assertEquals(3, photo.eCategory);
        // The message's JSON content names the uploaded file under "img", which the test reads
        // back from the backend.
        byte[] jpeg = backend.file(new JSONObject(photo.pContent).getString("img"));
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Near the corner, at (4, 4), the red channel is above 0xf0, which is the watermark. Near
        // the middle, at (100, 100), it stays below 0xa0, which is the grey frame of about 128.
        assertTrue(Color.red(sent.getPixel(4, 4)) > 0xf0 && Color.red(sent.getPixel(100, 100)) < 0xa0);

        pressAndRecord(tile);
        touch(tile, MotionEvent.ACTION_UP, 10);
        // The clip is the second message, so its index is 1.
        MainLooper.runUntil(() -> sentTo(friend, me.getAccount()).length == 2);
        IMSDKJni.MessageParams clip = (IMSDKJni.MessageParams) sentTo(friend, me.getAccount())[1];
        assertEquals(5, clip.eCategory);
        assertTrue(backend.file(new JSONObject(clip.pContent).getString("video")).length > 0);

        // Dragged up before the release: cancelled, nothing sent.
        touch(tile, MotionEvent.ACTION_DOWN, 10);
        idle(700);
        feedFrame();
        // A move to y = -200 drags the finger above the tile before the release.
        touch(tile, MotionEvent.ACTION_MOVE, -200);
        touch(tile, MotionEvent.ACTION_UP, -200);
        // Recording and sending run on other threads, so real time passes before the check that
        // nothing was sent.
        Thread.sleep(1500);
        idle(100);
        // The count stays at two: the photo and the first clip.
        assertEquals(2, sentTo(friend, me.getAccount()).length);

        // Once the surface is gone and the camera released, the flash button only marks the flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraView camera = main.findViewById(R.id.cameraview);
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            // Reporting the surface as destroyed releases the camera, so the flash click cannot
            // reach a camera.
            callback.surfaceDestroyed(camera.getHolder());
        }
        main.findViewById(R.id.flash_button).performClick();
        assertTrue(main.findViewById(R.id.flash_button).isSelected());
    }

    @Test
    public void aHoldDraggedDownOpensThePreviewWhoseClipIsSent() throws Exception {
        ProfileInfo me = logInAndLaunch();
        Media.copyBundled(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String friend = Accounts.register(app, "friend", "friend.jpg", "friend.mp4").getAccount();
        backend.addBuddy(me.getAccount(), friend);
        View tile = pickFriend(friend);

        // A fingertip on the middle of the preview focuses the middle of what the camera sees.
        Camera.Parameters parameters = ReflectionHelpers.getField(main.cameraView, "cameraParams");
        shadowOf(parameters).setMaxNumFocusAreas(1);
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = main.cameraView.getWidth() / 2f;
        at.y = main.cameraView.getHeight() / 2f;
        // A single pointer at the view's centre, with a 40 px touch size.
        at.touchMajor = at.touchMinor = 40;
        long now = SystemClock.uptimeMillis();
        main.cameraView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1,
                new MotionEvent.PointerProperties[] {finger}, new MotionEvent.PointerCoords[] {at},
                0, 0, 1, 1, 0, 0, 0, 0));
        Rect focus = parameters.getFocusAreas().get(0).rect;
        // Camera focus areas use coordinates from -1000 to 1000 across the preview, so the view's
        // centre maps to about (0, 0); the delta of 1 allows for rounding.
        assertEquals(0, focus.centerX(), 1);
        assertEquals(0, focus.centerY(), 1);

        feedFrame();
        pressAndRecord(tile);
        // A move below the tile's bottom edge before the release chooses the preview instead of
        // sending straight away.
        touch(tile, MotionEvent.ACTION_MOVE, tile.getHeight() + 200);
        touch(tile, MotionEvent.ACTION_UP, tile.getHeight() + 200);
        MainLooper.runUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        // The preview is built from the captured intent, and its confirm result is fed back, which
        // stands in for the system's activity round trip.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        idle(100);
        preview.findViewById(R.id.confirm).performClick();
        shadowOf(main).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The clip is only sent after the main screen handles the preview's result.
        MainLooper.runUntil(() -> sentTo(friend, me.getAccount()).length == 1);
        IMSDKJni.MessageParams clip = (IMSDKJni.MessageParams) sentTo(friend, me.getAccount())[0];
        assertEquals(5, clip.eCategory);
        assertTrue(backend.file(new JSONObject(clip.pContent).getString("video")).length > 0);
    }

    @Test
    public void theSessionGridScrollsOnceTheCameraIsScrolledAway() throws Exception {
        ProfileInfo me = logInAndLaunch();
        for (int i = 0; i < 12; i++) {
            String friend = Accounts.register(app, "friend" + i, "friend.jpg", "friend.mp4").getAccount();
            backend.sendMessage(friend, me.getAccount(), 3, "{\"img\":\"hi.jpg\",\"text\":\"\"}");
        }
        // Reaches the grid through two private fields by reflection: homeFragment's contactsGrid,
        // then its grid.
        GridView grid = ReflectionHelpers.getField(ReflectionHelpers.getField(main.homeFragment, "contactsGrid"), "grid");
        // Twelve friend sessions plus five further tiles make 17 grid items.
        MainLooper.runUntil(() -> grid.getAdapter().getCount() == 12 + 5);
        main.scrollView.scrollTo(0, 100);
        // Scrolling the outer view alone must leave the grid at its first row.
        idle(1000);
        assertEquals(0, grid.getFirstVisiblePosition());

        // One gesture: a down at y 140, then moves every 20 px up to y 0, each followed by 20 ms
        // of looper time. That is eight events dragging the content 140 px upward.
        for (int y = 140; y >= 0; y -= 20) {
            touch(grid, y == 140 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
            idle(20);
        }
        touch(grid, MotionEvent.ACTION_UP, 0);
        idle(1000);
        // The drag inside the grid scrolls the grid itself once the camera is scrolled out of
        // view.
        assertTrue(grid.getFirstVisiblePosition() > 0);
    }

    @Test
    public void editModeDeletesASessionAndTheMenuOpensScreens() throws Exception {
        ProfileInfo me = logInAndLaunch();
        String friend = Accounts.register(app, "friend", "friend.jpg", "friend.mp4").getAccount();
        // One message from the friend is enough to create the session whose tile is deleted below.
        backend.sendMessage(friend, me.getAccount(), 5, "{\"video\":\"none.mp4\",\"text\":\"\"}");
        awaitTile("friend");
        for (int i = 0; i < 10; i++) { // the start's grid refreshes (view, IM login, message) end first
            idle(100);
            Thread.sleep(100);
        }

        // Scrolls the camera part away before the long press, matching the scroll state of the
        // grid test.
        main.scrollView.scrollTo(0, 100);
        idle(100);
        // A long click puts the grid into edit mode, which shows the delete buttons.
        tile("friend").performLongClick();
        MainLooper.runUntil(() -> ((View) tile("friend").getParent()).findViewById(R.id.imgDel).isShown());
        ((View) tile("friend").getParent()).findViewById(R.id.imgDel).performClick();
        // Deleting goes through the IM manager; the session is gone there before its tile
        // disappears from the grid.
        MainLooper.runUntil(() -> ImManager.getInstance().getSession(friend) == null);
        MainLooper.runUntil(() -> tile("friend") == null);
        // The friend's row now shows a share entry, which has no delete button.
        assertFalse(((View) tile("微信好友").getParent()).findViewById(R.id.imgDel).isShown());

        main.findViewById(R.id.menubtn).performClick();
        ListView menu = main.findViewById(R.id.rbm_listview);
        assertTrue(menu.isShown());
        // Menu row 0 starts Contacts without a result, while row 2 below starts Settings for a
        // result.
        menu.performItemClick(null, 0, 0);
        assertEquals(ContactsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The menu is opened again, because choosing an entry closes it.
        main.findViewById(R.id.menubtn).performClick();
        menu.performItemClick(null, 2, 2);
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());

        // Settings' logout opens the login screen; leaving it by Back closes the app.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // The started screens are kept newest first, with Contacts from the menu still among them.
        MainLooper.runUntil(() -> LoginActivity.class.getName().equals(
                shadowOf(settings).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent logIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, logIn).setup().get();
        login.onBackPressed();
        // Login's Back result goes to Settings, and Settings' result goes to the main screen. In
        // that chain the main screen must finish.
        shadowOf(settings).receiveResult(logIn, shadowOf(login).getResultCode(), null);
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), null);
        assertTrue(main.isFinishing());
    }
}
