/*
 * Checks the recorder screen on a simulated device: the setup gives it cameras, a microphone and
 * free space, and the helpers press the preview centre, feed camera frames for a set time and let
 * go. Each press-and-release becomes one segment. The finish button stays off for short
 * recordings, refuses to save when free space is low, and otherwise joins the segments into one
 * clip before starting the preview screen. Other tests check frame timing against the audio clock,
 * the camera's focus mode and surface changes, and a second recorder screen's finish. Every test
 * runs on the main looper with a faked clock.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import cn.com.rallato.Device;
import cn.com.rallato.MainLooper;
import cn.com.rallato.Media;
import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.Segment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** The segmented square recorder: segments held on the preview, joined for the preview screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderActivityTest {

    /**
     * Built anew for each test. tearDown destroys it unless the test has already done so.
     */
    private ActivityController<RecorderActivity> controller;
    private RecorderActivity activity;

    /** A device with cameras, a microphone and 390 MB free, and the recorder open on it. */
    @Before
    public void setUp() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks of 4 KB are 409,600,000 bytes, about 390 MB. Total, free and available
        // counts are all given the same value, so whichever one the app reads, it sees the same
        // space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // setup() takes the activity through create, start and resume before the test touches it.
        controller = Robolectric.buildActivity(RecorderActivity.class).setup();
        activity = controller.get();
        // Waits until touches are accepted and the preview surface exists, so the first press in a
        // test is not dispatched before the recorder can act on it.
        MainLooper.runUntil(() -> activity.touchEnabled && activity.previewSurface != null);
    }

    /** Destroying the recorder stops its microphone thread. */
    @After
    public void tearDown() {
        // The first test destroys the recorder itself to show the joined clip survives. This check
        // stops the lifecycle from being driven past destroy a second time.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void touch(int action) {
        // Both coordinates are half the screen width, so the press lands at the centre of a square
        // whose side is the screen width, measured from the top-left corner. With a width of 1080
        // that is (540, 540).
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                activity.screenWidth / 2f, activity.screenWidth / 2f, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds the preview past the press delay while the camera gives frames, then lets go. */
    private void hold(long millis) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN);
        // Advancing the fake main-looper clock by 400 ms lets the delayed press handling run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Device.feedFrames(activity.camera, millis);
        touch(MotionEvent.ACTION_UP);
        // Running what the release posted closes the segment before the caller checks the finish
        // button or the session.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many pictures the clip holds. */
    private static int frames(String path) throws Exception {
        // Keeps only the first space-separated token of the probed value, so a reply of "120 ..."
        // gives 120.
        return Integer.parseInt(Media.probe(path, "nb_read_frames").split(" ")[0]);
    }

    /** Sets the free space of the card, in 4 KB blocks. */
    private static void freeBlocks(int blocks) {
        // The total stays at 100000 blocks. 1000 free blocks are 4,096,000 bytes, about 3.9 MB,
        // which the finish refuses, while 100000 restores the roomy value from setUp.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, blocks, blocks);
    }

    @Test
    public void twoHeldSegmentsAreJoinedForThePreview() throws Exception {
        // Two 2000 ms holds make two segments. A single 1000 ms hold, as in the last test, leaves
        // finish disabled.
        hold(2000);
        hold(2000);
        View finish = activity.findViewById(R.id.record);
        assertTrue(finish.isEnabled());

        // With too little space the finish only says so; once space is freed it saves.
        freeBlocks(1000);
        finish.performClick();
        assertEquals("SD卡空间不足！", ShadowToast.getTextOfLatestToast());
        // Running pending work before the check shows the refused finish never starts the preview
        // later, not merely that it has not started yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        freeBlocks(100000);
        finish.performClick();
        // Joining happens after the click returns, so the test waits for the preview to be started
        // instead of reading it at once.
        MainLooper.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // With FORWARD_RESULT, the preview's result goes to whoever started the recorder rather
        // than back to the recorder.
        assertTrue((preview.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        List<Segment> segments = ((RecordSession) preview.getSerializableExtra("box")).getSegments();
        assertEquals(2, segments.size());
        String path = preview.getStringExtra("path");
        assertTrue(path.endsWith("/tmp.mp4"));
        // Joined as recorded: each picture once, and as long as the segments.
        assertEquals(frames(segments.get(0).videoPath) + frames(segments.get(1).videoPath), frames(path));
        // Lengths are compared in tenths of a second with one tenth of slack, because each clip is
        // rounded on its own: 20 + 20 against 41 passes, while against 42 it fails. Frame counts
        // must match exactly.
        assertEquals(Media.tenths(segments.get(0).videoPath) + Media.tenths(segments.get(1).videoPath), Media.tenths(path), 1);

        // What the preview was given outlives the recorder.
        controller.pause().stop().destroy();
        assertTrue(new File(path).exists());
    }

    @Test
    public void framesTheCameraGivesTogetherAreTimedOneFrameApart() throws Exception {
        touch(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        FrameRecorder recorder = activity.recordSession;
        MainLooper.runUntil(() -> recorder.audioTimeUs > 0); // the sound has come in once
        // Three frames give two gaps to check.
        long[] pts = new long[3];
        long heard;
        do { // again if the sound comes in between the frames
            heard = recorder.audioTimeUs;
            for (int i = 0; i < pts.length; i++) {
                // 640 * 480 * 3 / 2 = 460,800 bytes, one 640x480 frame at 1.5 bytes a pixel in a
                // 4:2:0 YUV layout. The callback runs synchronously, so currentPts read right
                // after belongs to this frame.
                shadowOf(activity.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
                pts[i] = recorder.currentPts;
            }
        } while (recorder.audioTimeUs != heard);
        touch(MotionEvent.ACTION_UP);
        // The first gap may be up to 20,000 µs off frameIntervalUs, but the second must equal it
        // exactly.
        assertEquals(recorder.frameIntervalUs, pts[1] - pts[0], 20000);
        assertEquals(recorder.frameIntervalUs, pts[2] - pts[1]);
    }

    @Test
    public void theCameraFocusesAsItCanAndThePreviewFollowsItsSurface() throws Exception {
        // The camera offers only auto focus.
        Camera.Parameters parameters = activity.camera.getParameters();
        assertTrue(parameters.getSupportedFocusModes().contains(parameters.getFocusMode()));

        SurfaceHolder holder = activity.previewSurface.getHolder();
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(activity.previewSurface).getFakeSurfaceHolder();
        // The surface is resized to 480x640 and then to 720x960, and the camera must still be
        // previewing after each change.
        surface.emitSurfaceChanged(0, 480, 640);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        surface.emitSurfaceChanged(0, 720, 960);
        assertTrue(shadowOf(activity.camera).isPreviewing());

        // The surface goes, as when the screen is left while it saves, and comes back.
        activity.previewSurface.surfaceDestroyed(holder);
        // No assertion follows, so the test passes as long as a change arriving after the surface
        // was destroyed is handled without throwing.
        surface.emitSurfaceChanged(0, 480, 640);
    }

    @Test
    public void theOtherRecordersFinishSavesOnceSpaceIsFreed() throws Exception {
        // This second screen is built here and destroyed at the end of the test, because tearDown
        // only handles the main recorder.
        ActivityController<TActivity> other = Robolectric.buildActivity(TActivity.class).setup();
        TActivity recorder = other.get();
        // This screen is ready when cameraReady is set and cameraPreview exists, rather than by
        // touchEnabled.
        MainLooper.runUntil(() -> recorder.cameraReady && recorder.cameraPreview != null);
        View finish = recorder.findViewById(R.id.record);
        freeBlocks(1000);
        finish.performClick();
        assertEquals("SD卡空间不足！", ShadowToast.getTextOfLatestToast());
        freeBlocks(100000);
        finish.performClick();
        // This screen starts the preview for a result, unlike the main recorder's plain start with
        // the forward-result flag.
        MainLooper.runUntil(() -> shadowOf(recorder).peekNextStartedActivityForResult() != null);
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(recorder).getNextStartedActivityForResult().intent.getComponent().getClassName());
        other.pause().stop().destroy();
    }

    @Test
    public void aPressUnderThreeSecondsLeavesFinishDisabled() throws Exception {
        // A single hold of 1000 ms.
        hold(1000);
        assertFalse(activity.findViewById(R.id.record).isEnabled());
    }
}
