/*
 * Records face clips on RecordFaceActivity with the cameras and microphone from Device, driving
 * its record button with raw touch events. A press held past the long-press delay starts
 * recording, frames are fed for the wanted time, and release, a slide up or the 13 s limit ends
 * it. Results are checked through the confirm button, the activity result and ffprobe. The last
 * test has RoundVideo download a clip from the Backend before playing it.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.com.rallato.Device;
import cn.com.rallato.MainLooper;
import cn.com.rallato.app.R;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.RoundVideo;
import cn.com.rallato.ui.view.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The face clip, as register step 2 and the head change record it, and RoundVideo playing one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceClipTest {

    private Application app;
    private RecordFaceActivity activity;
    private View button;
    private Camera camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the cameras and microphone before any screen is built.
        Device.setUp(app);
    }

    private void open() {
        activity = Robolectric.buildActivity(RecordFaceActivity.class, new Intent(app, RecordFaceActivity.class))
                .setup().get();
        button = activity.findViewById(R.id.back_button);
        // The camera_view's private camera field, read by reflection so feedFrames can hand frames
        // to its preview callback.
        camera = ReflectionHelpers.getField(activity.findViewById(R.id.camera_view), "camera");
    }

    private void touch(int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                button.getWidth() / 2f, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds the record button until the long press fires. */
    private void press() {
        touch(MotionEvent.ACTION_DOWN, button.getHeight() / 2f);
        // 800 ms of looper time is past the platform's default 500 ms long-press timeout, so the
        // long press fires with the finger still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private void feedFrames(long millis) throws InterruptedException {
        Device.feedFrames(camera, millis);
    }

    private static String probe(String path) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "csv=p=0", path).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String stream = in.readLine();
            String format = in.readLine();
            process.waitFor();
            // Width and height from the stream line, plus the duration rounded to whole seconds,
            // so 480,480 and 2.04 give "480,480 2".
            return stream + " " + Math.round(Double.parseDouble(format));
        }
    }

    @Test
    public void heldThenReleasedGivesTheClipAndTheFace() throws Exception {
        open();
        press();
        feedFrames(2000);
        // Releasing over the button keeps the take; the confirm button appears once the clip is
        // ready.
        touch(MotionEvent.ACTION_UP, button.getHeight() / 2f);
        View confirm = activity.findViewById(R.id.app_left_btn);
        MainLooper.runUntil(() -> confirm.getVisibility() == View.VISIBLE);

        confirm.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("480,480 2", probe(result.getStringExtra("videopath")));
        assertNotNull(BitmapFactory.decodeFile(result.getStringExtra("faceurl")));
    }

    @Test
    public void slidingUpCancelsAndReturnsNothing() throws Exception {
        open();
        press();
        feedFrames(500);
        // Released 200 px above the button's centre, which counts as sliding away.
        touch(MotionEvent.ACTION_UP, button.getHeight() / 2f - 200);
        shadowOf(Looper.getMainLooper()).idle();
        View confirm = activity.findViewById(R.id.app_left_btn);
        assertEquals(View.GONE, confirm.getVisibility());

        confirm.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void noFrameGivesNoFace() throws Exception {
        open();
        press();
        // Released before any frame was fed, so no face can be cut from the clip.
        touch(MotionEvent.ACTION_UP, button.getHeight() / 2f);
        MainLooper.runUntil(() -> app.getString(R.string.cut_face_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.app_left_btn).getVisibility());
    }

    @Test
    public void holdingPastThirteenSecondsStopsByItself() throws Exception {
        open();
        press();
        // Never released: recording ends by itself, so the clip is 13 s long although 14 s of
        // frames were fed.
        feedFrames(14000);
        View confirm = activity.findViewById(R.id.app_left_btn);
        MainLooper.runUntil(() -> confirm.getVisibility() == View.VISIBLE);
        confirm.performClick();
        assertEquals("480,480 13", probe(shadowOf(activity).getResultIntent().getStringExtra("videopath")));
    }

    @Test
    public void roundVideoDownloadsAClipItLacksThenPlaysIt() throws Exception {
        Backend backend = Backend.start();
        backend.putFile("face1.mp4", Files.readAllBytes(new File("src/main/assets/video/blue/f.mp4").toPath()));
        // The platform's decoder knows a clip once it is on disk.
        String path = StringUtils.buildCachePath("face1.mp4");
        // Media info, 1000 ms long and prepared at once, exists only for this path once the file
        // is on disk, so a play before the download finds nothing playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(app, Uri.parse(path)))
                && new File(path).exists() ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        activity = Robolectric.buildActivity(RecordFaceActivity.class).setup().get();
        RoundVideo round = new RoundVideo(activity);
        VideoView video = round.findViewById(R.id.vd);
        // There is no real surface, so the listener is told by hand that a 200x200 one is ready.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 200, 200);
        round.setUrl(path);

        // The first play finds no local file and starts the download; the second, after the file
        // is written, plays it.
        round.play();
        MainLooper.runUntil(() -> new File(path).length() > 0);
        round.play();
        MainLooper.runUntil(() -> round.playing);
        assertTrue(video.isPlaying());
    }
}
