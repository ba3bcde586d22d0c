package cn.com.rallato.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.rallato.Device;
import cn.com.rallato.Media;
import cn.com.rallato.app.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The widgets no screen places yet, placed as a layout would place them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        Device.setUp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a RecordButtonMsg's owner hears: the path at the start, then the note or a cancel. */
    private static class Note implements TextCallback {
        String started, saved;
        int seconds;
        boolean cancelled;

        @Override
        public void onResult(String path) {
            started = path;
        }

        @Override
        public void onProgress(String path, int seconds) {
            saved = path;
            this.seconds = seconds;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    /** A RecordButtonMsg held for a second and a half while the microphone hears a tone. */
    private Note hold(float releaseY) throws Exception {
        RecordButtonMsg button = new RecordButtonMsg(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(button, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        Note note = new Note();
        button.setOnFinishedRecordListener(note);
        touch(button, MotionEvent.ACTION_DOWN, 100, 50);
        Thread.sleep(1500);
        touch(button, MotionEvent.ACTION_MOVE, 100, releaseY);
        assertEquals((4 + 1) * 10000 / 6, RecordButtonMsg.micIcon.getDrawable().getLevel());
        touch(button, MotionEvent.ACTION_UP, 100, releaseY);
        return note;
    }

    @Test
    public void aHeldRecordButtonGivesAVoiceNote() throws Exception {
        Note note = hold(50);
        assertEquals(note.started, note.saved);
        assertEquals(1, note.seconds);
        byte[] amr = Files.readAllBytes(new File(note.saved).toPath());
        assertEquals("#!AMR\n", new String(Arrays.copyOf(amr, 6)));
        assertEquals(15, Media.tenths(note.saved), 2);
    }

    @Test
    public void slidingAwayFromTheRecordButtonKeepsNothing() throws Exception {
        Note note = hold(-400);
        assertTrue(note.cancelled);
        assertNull(note.saved);
        assertFalse(new File(note.started).exists());
    }

    private void drag(View handle, float fromY, float toY) throws InterruptedException {
        touch(handle, MotionEvent.ACTION_DOWN, 10, fromY);
        touch(handle, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2);
        Thread.sleep(250);
        touch(handle, MotionEvent.ACTION_UP, 10, toY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theDrawerOpensOnADragPastHalfAndClosesOnOneBack() throws Exception {
        SlidingDrawer drawer = (SlidingDrawer) LayoutInflater.from(activity).inflate(R.layout.sliding_drawer, null);
        View handle = drawer.findViewById(R.id.drawer_handler);
        drawer.setDrawerHandler(handle);
        activity.setContentView(drawer);
        shadowOf(Looper.getMainLooper()).idle();
        View content = drawer.findViewById(R.id.drawer_content);
        int middle = (int) (drawer.getHeight() * 0.6f);
        assertEquals(middle, content.getTop());

        drag(handle, middle + 10, drawer.getHeight() * 0.4f);
        assertEquals(0, content.getTop());
        drag(handle, 10, drawer.getHeight() * 0.5f);
        assertEquals(middle, content.getTop());
    }
}
