/*
 * Robolectric tests that mount each widget as the content of a bare Activity and drive it with
 * synthetic touches. touch dispatches one event and drains the main looper, and drag and hold
 * build whole gestures from it. The record-button tests hold the button with real sleeps and
 * measure the hold with System.currentTimeMillis; Note keeps what the button reports to its
 * listener. Before each test, setUp hands the application to Device.setUp and builds a fresh
 * Activity.
 */
package cn.com.rallato.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
        // Down time and event time are both the current uptime, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event runs whatever the view posted, so the next event or assertion
        // sees settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What a RecordButtonMsg's owner hears: the path at the start, then the note or a cancel; and
     * how long the test held the button, on the clock the button reads.
     */
    private static class Note implements TextCallback {
        /**
         * onResult sets started at the press, and onProgress sets saved when a note is kept;
         * either stays null if its callback never comes, as the cancel test expects for saved.
         */
        String started, saved;
        int seconds;
        /**
         * held is in milliseconds, from before the down touch to after the up, so it is an upper
         * bound on the seconds the button can report.
         */
        long held;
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
        // An empty attribute set leaves the button on its defaults.
        RecordButtonMsg button = new RecordButtonMsg(activity, Robolectric.buildAttributeSet().build());
        // A 200x100 size puts the down touch at (100, 50), the button's middle.
        activity.setContentView(button, new ViewGroup.LayoutParams(200, 100));
        shadowOf(Looper.getMainLooper()).idle();
        Note note = new Note();
        button.setOnFinishedRecordListener(note);
        // down is read before the touch, so held can only over-count the time the button saw.
        long down = System.currentTimeMillis();
        touch(button, MotionEvent.ACTION_DOWN, 100, 50);
        Thread.sleep(1500);
        touch(button, MotionEvent.ACTION_MOVE, 100, releaseY);
        // The expected level is integer arithmetic, 50000 / 6 = 8333. It is checked after the move
        // but before the up touch, while the button is still held.
        assertEquals((4 + 1) * 10000 / 6, RecordButtonMsg.micIcon.getDrawable().getLevel());
        touch(button, MotionEvent.ACTION_UP, 100, releaseY);
        note.held = System.currentTimeMillis() - down;
        return note;
    }

    @Test
    public void aHeldRecordButtonGivesAVoiceNote() throws Exception {
        Note note = hold(50);
        // The press and the save must report the same path.
        assertEquals(note.started, note.saved);
        // Whole seconds of the hold, which a slow machine can make longer than the 1.5 s slept.
        assertTrue(note.seconds >= 1 && note.seconds <= note.held / 1000);
        byte[] amr = Files.readAllBytes(new File(note.saved).toPath());
        // Arrays.copyOf pads with zero bytes, so a file shorter than six bytes fails here rather
        // than throwing.
        assertEquals("#!AMR\n", new String(Arrays.copyOf(amr, 6)));
        long tenths = Media.tenths(note.saved);
        // Media.tenths gives tenths of a second: the floor of 13 sits just under the 15 of a 1.5 s
        // hold, and the ceiling follows the measured hold, so a 1620 ms hold allows up to 18.
        assertTrue(tenths >= 13 && tenths <= note.held / 100 + 2);
    }

    @Test
    public void slidingAwayFromTheRecordButtonKeepsNothing() throws Exception {
        // The release lands 400 px above the top of a 100 px button.
        Note note = hold(-400);
        assertTrue(note.cancelled);
        assertNull(note.saved);
        // The press reported a path, so started is not null; the file begun there must be gone
        // after the cancel.
        assertFalse(new File(note.started).exists());
    }

    private void drag(View handle, float fromY, float toY) throws InterruptedException {
        touch(handle, MotionEvent.ACTION_DOWN, 10, fromY);
        // One midpoint move and a 250 ms pause come before the release; the 2 s idle afterwards
        // lets the drawer finish settling.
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
        // The drawer rests with its content top at 60% of its height, truncated; for example, a
        // 1000 px drawer gives 600.
        int middle = (int) (drawer.getHeight() * 0.6f);
        assertEquals(middle, content.getTop());

        // A drag from 10 px below the middle to 40% of the height (610 to 400 on 1000 px) opens
        // the drawer fully, to a top of 0.
        drag(handle, middle + 10, drawer.getHeight() * 0.4f);
        assertEquals(0, content.getTop());
        // A drag from the top to half the height brings the drawer back to the middle, not down to
        // the strip.
        drag(handle, 10, drawer.getHeight() * 0.5f);
        assertEquals(middle, content.getTop());

        // A short drag down from the middle closes it to its bottom strip; a tap opens it again.
        int strip = UnitUtils.dpToPx(activity, 35);
        // A 28 px drag down from just below the middle closes the drawer. The position is read as
        // top plus translationY, because the closed state may be reached by translation.
        drag(handle, middle + 2, middle + 30);
        assertEquals(drawer.getHeight() - strip, content.getTop() + (int) content.getTranslationY());
        // A tap 2 px inside the strip, with no move between down and up.
        touch(handle, MotionEvent.ACTION_DOWN, 10, drawer.getHeight() - strip + 2);
        touch(handle, MotionEvent.ACTION_UP, 10, drawer.getHeight() - strip + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(middle, content.getTop() + (int) content.getTranslationY());
    }

    /** A PullLayout as inflated: the pulled top view and the page under it. */
    @Test
    public void aTapAfterAPullTogglesThePullLayoutsTop() {
        // The tree is built by hand: a column with a 100 px top view (id content) over a 1000 px
        // page (id header). onFinishInflate is called directly, since addView never runs it.
        PullLayout pull = new PullLayout(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View top = new View(activity);
        top.setId(R.id.content);
        column.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        View page = new View(activity);
        page.setId(R.id.header);
        column.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
        pull.addView(column);
        pull.onFinishInflate();
        activity.setContentView(pull);
        shadowOf(Looper.getMainLooper()).idle();
        // The layout starts scrolled by the top view's 100 px height, which keeps that view out of
        // sight.
        assertEquals(100, pull.getScrollY());

        pull.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pull.isOpen());
        // A 100 px pull down, then a separate tap; the tap must close the top and restore the 100
        // px scroll.
        touch(pull, MotionEvent.ACTION_DOWN, 10, 50);
        touch(pull, MotionEvent.ACTION_MOVE, 10, 150);
        touch(pull, MotionEvent.ACTION_UP, 10, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(pull, MotionEvent.ACTION_DOWN, 10, 50);
        touch(pull, MotionEvent.ACTION_UP, 10, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pull.isOpen());
        assertEquals(100, pull.getScrollY());
    }

    @Test
    public void aHackyViewPagerWithPagingOffStaysOnItsPage() {
        HackyViewPager pager = new HackyViewPager(activity);
        // Two plain pages; isViewFromObject works because instantiateItem returns the view itself.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // A down at x = 300, then moves every 50 px down to 0, then the up: a 300 px leftward
        // swipe. No setter is called, so the pager's default state is the one under test.
        for (int x = 300; x >= 0; x -= 50) {
            touch(pager, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(pager, MotionEvent.ACTION_UP, 0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());
        // Neither the page index nor the scroll may change after the swipe.
        assertEquals(0, pager.getScrollX());
    }

    @Test
    public void aTProgressViewWithNoRangeStillDraws() {
        TProgressView progress = new TProgressView(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(progress, new ViewGroup.LayoutParams(200, 40));
        shadowOf(Looper.getMainLooper()).idle();
        // The max is set to 0 only after the first layout, and a new layout is forced; the test
        // passes if drawing does not throw.
        progress.setMax(0);
        progress.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        progress.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
    }
}
