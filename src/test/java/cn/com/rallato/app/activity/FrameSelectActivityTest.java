/*
 * Drives the frame-picking screen under Robolectric on a 480 by 800 dp screen. Each test copies
 * the bundled media, makes a grey clip inside a numbered video folder, ticks frames in the strip
 * and taps confirm. The first test checks two things: five ticks leave the screen open and write
 * no movie, while a sixth tick plus a frame step finishes the screen with the composed movie's
 * path as its result. The second test checks that an intent without a clip closes the screen
 * straight away.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import cn.com.rallato.MainLooper;
import cn.com.rallato.Media;
import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.MediaUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The slideshow that FrameEdit opens (request 102) on the clip being previewed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class FrameSelectActivityTest {

    /**
     * Sends a press and a release at (5, 5) inside the view, so the tap goes through the view's
     * touch handling rather than straight to a click listener. Both events share one timestamp.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void confirmWithFiveFramesDoesNothingAndWithSixComposesTheSlideshow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Media.copyBundled(app);
        // The preview that hosts FrameEdit has listed the music.
        PreviewActivity.musicPath = new File(MediaUtils.getThemeDir(app), "music/tone.mp3").getPath();
        // The clip sits two levels below the app's video folder, and its parent folder is where
        // the frames folder and the composed movie are expected below.
        File clip = Media.clip(new File(app.getExternalFilesDir("video"), "1/1.mp4"), "gray");
        FrameSelectActivity activity = Robolectric.buildActivity(FrameSelectActivity.class,
                new Intent(app, FrameSelectActivity.class).putExtra("videoPath", clip.getPath())).setup().get();
        AdapterView<?> strip = activity.findViewById(R.id.list_view);
        // Waits until more than six rows exist, so that the children at indices 0 to 5 used below
        // are laid out.
        MainLooper.runUntil(() -> strip.getChildCount() > 6);

        View confirm = activity.findViewById(R.id.txt_confirm);
        for (int i = 0; i < 5; i++) {
            strip.getChildAt(i).findViewById(R.id.checkbox).performClick();
        }
        tap(confirm);
        // Gives the tap's queued main-thread work a pass before the checks that nothing came of
        // it.
        MainLooper.runUntil(() -> true);
        assertFalse(activity.isFinishing());
        // Five ticked frames must not start composing, so no movie file appears yet.
        assertFalse(new File(clip.getParent(), "imgs/tmp.mp4").exists());

        strip.getChildAt(5).findViewById(R.id.checkbox).performClick();
        ((SeekBar) activity.findViewById(R.id.frame_step)).setProgress(3); // 0.3 s a frame
        tap(confirm);
        // Composing runs off the test thread, so the test waits for the finish rather than
        // asserting at once.
        MainLooper.runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String dir = shadowOf(activity).getResultIntent().getStringExtra("dir");
        // The result extra named "dir" carries the movie file's path, not a folder.
        assertEquals(new File(clip.getParent(), "imgs/tmp.mp4").getPath(), dir);
        assertEquals("480,480 18", Media.probe(dir, "width,height"));
        // After composing, the frames folder holds seven entries, the movie among them.
        assertEquals(7, new File(clip.getParent(), "imgs").list().length);
    }

    @Test
    public void noVideoPathFinishes() {
        // Built with no intent extras, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(FrameSelectActivity.class).setup().get().isFinishing());
    }
}
