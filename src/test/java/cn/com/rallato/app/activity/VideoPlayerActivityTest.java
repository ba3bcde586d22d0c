/*
 * Plays a chat session in which a photo and a video clip were exchanged with one contact, shown
 * one item at a time. The backend holds the files, two accounts are registered, and the message
 * service logs in as Alice before both messages are sent. The player opens on the session with
 * Bob. It shows the photo as a cover while the missing clip downloads. Skip moves on to the clip,
 * and the clip resumes where it was after a pause. Skipping past the last item finishes the
 * screen.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import cn.com.rallato.Accounts;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.R;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.im.service.MessageService;
import cn.com.rallato.ui.view.SVideoView;

import com.app.proto.messages.ProfileInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void sessionWithAnImageAndAClipShowsThemInTurnAndFinishesAfterTheLast() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        byte[] clip = Files.readAllBytes(new File("src/main/assets/video/blue/f.mp4").toPath());
        backend.putFile("photo1.jpg", Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath()));
        backend.putFile("clip1.mp4", clip);
        ProfileInfo alice = Accounts.register(app, "alice", "", "");
        String bob = Accounts.register(app, "bob", "", "").getAccount();
        List<Object> notices = new CopyOnWriteArrayList<>();
        // Collects every notice the message service reports. The first one after logging in marks
        // the service as connected before messages are sent.
        MessageService.setCallback(notices::add);
        Accounts.logIn(app, alice);
        MainLooper.runUntil(() -> !notices.isEmpty());

        // Bob's photo reaches this device; Alice's clip to Bob was sent from another one of hers.
        backend.sendMessage(bob, alice.getAccount(), 3, "{\"img\":\"photo1.jpg\",\"text\":\"\",\"width\":480,\"height\":480}");
        // A type-5 message from Alice to Bob naming the clip and its cover photo, four seconds
        // long.
        backend.sendMessage(alice.getAccount(), bob, 5, "{\"video\":\"clip1.mp4\",\"img\":\"photo1.jpg\",\"text\":\"\",\"length\":4}");
        // The photo in voiceDir shows the messages have been received.
        MainLooper.runUntil(new File(MediaUtils.voiceDir + "photo1.jpg")::exists);
        // Gives the shadow media player a length of 4000 ms and no preparation delay for any
        // source, matching the clip's stated length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));

        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(app, VideoPlayerActivity.class).putExtra("user", bob).putExtra("msgNum", 2)).setup();
        VideoPlayerActivity player = controller.get();
        SVideoView video = (SVideoView) player.findViewById(R.id.surface_view);
        // Surfaces are not created on their own here, so every registered callback is told
        // directly; without this the video view has nothing to play on.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }

        // The photo comes first, shown as a bitmap in the visible cover image.
        MainLooper.runUntil(() -> player.coverImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, player.coverImage.getVisibility());
        // The clip is not on this device: the player fetches it from the media host meanwhile.
        File local = new File(MediaUtils.voiceDir + "clip1.mp4");
        MainLooper.runUntil(local::exists);
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));

        // Skip leaves the photo for the clip, hiding the cover.
        player.findViewById(R.id.skipText).performClick();
        assertEquals(View.GONE, player.coverImage.getVisibility());
        MainLooper.runUntil(video::isPlaying);
        // Left a second in and come back to, the clip goes on from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pausing and resuming after a second of playback must keep the clip playing from at least
        // 1000 ms.
        controller.pause().resume();
        assertTrue(video.isPlaying());
        assertTrue(video.getCurrentPosition() >= 1000);

        // Skip on the last item finishes the screen.
        player.findViewById(R.id.skipText).performClick();
        assertTrue(player.isFinishing());
    }
}
