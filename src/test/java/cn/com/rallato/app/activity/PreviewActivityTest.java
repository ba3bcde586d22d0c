/*
 * Tests the recorded-clip preview, one fresh video folder per test. setUp copies the bundled theme
 * and sets the effect cache to null. It also tells the platform's media shadows that clips last
 * 2000 ms. open builds a one-segment RecordSession and starts the activity on it. The tests then
 * choose effects, frames or store downloads, and confirmAndRun presses confirm and executes the
 * movie task from the result intent synchronously. Outputs are checked with the Media probe and
 * pixel helpers. The store tests open EffectChecker from the captured intent against an in-process
 * backend that serves effect zips.
 */
package cn.com.rallato.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.rallato.MainLooper;
import cn.com.rallato.Media;
import cn.com.rallato.app.R;
import cn.com.rallato.app.fragment.EffactEdit;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.bean.BaseItem;
import cn.com.rallato.ii.bean.ImageItem;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.Segment;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.im.service.Task;

import com.lidroid.xutils.http.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The preview that MainActivity opens on a recorded clip: effects, frame selection, the effect
 * store it opens, and the movie task it returns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private Application app;
    /**
     * The app's theme folder; bundled and downloaded effects live under its "video" subfolder.
     */
    private File theme;
    /**
     * A folder named by System.nanoTime, so each test's clips and frames start empty and never
     * collide with another test's.
     */
    private File dir;
    private RecordSession session;
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Media.copyBundled(app);
        theme = MediaUtils.getThemeDir(app);
        // Only the path is made here; the activity's files are written beneath it.
        dir = new File(app.getExternalFilesDir("video"), String.valueOf(System.nanoTime()));
        // Sets the activity's static effect list to null, so each test's gallery is built anew
        // rather than reusing the list from an earlier test.
        ReflectionHelpers.setStaticField(EffactEdit.class, "effectItems", null);
        // The platform's decoders know the clips: the player, and the retriever for the effect's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The retriever must know the bundled effect's length, or choosing that effect has no
        // duration to work with.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(theme, "video/blue/f.mp4").getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
    }

    @After
    public void tearDown() {
        // controller is only set once open has run, so tests that fail earlier skip teardown.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the preview on a recorded one-segment session, as MainActivity does (request 0). */
    private void open(String colour) throws Exception {
        Segment segment = new Segment();
        // The segment's clip is generated in the given colour inside the test's folder.
        segment.videoPath = Media.clip(new File(dir, "1.mp4"), colour).getPath();
        segment.recordedDuration = 2000;
        session = new RecordSession();
        session.outputPath = dir + "/final.mp4";
        session.addSegment(segment);
        // Metadata is updated after the segment is added, so the session's totals include it.
        session.updateMetadata();
        // Passes the clip path under "path" and the whole session under "box", the same extras
        // MainActivity sends.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("path", segment.videoPath).putExtra("box", session);
        controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        activity = controller.get();
        // Runs the work the activity queued during setup before any test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdapterView<?> gallery() {
        return activity.findViewById(R.id.effect_gallery);
    }

    private void choose(int position) {
        // Clicks by position; the view argument is null because the listener only uses the
        // position.
        gallery().performItemClick(null, position, position);
    }

    /** Confirms and runs the returned task as MainActivity's onEventAsync does. */
    private void confirmAndRun() {
        activity.findViewById(R.id.confirm).performClick();
        // The movie is not made by the preview itself: confirm must succeed and return a
        // serializable task under "maker".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Task task = (Task) shadowOf(activity).getResultIntent().getExtras().getSerializable("maker");
        // Runs on the test thread, so the output file exists as soon as the call returns.
        task.execute();
    }

    @Test
    public void effectAndColourChosenThenConfirmedGiveTheEditedClip() throws Exception {
        open("red");
        // A configuration change makes the screen again, with the effect page the system restores.
        activity = controller.recreate().get();
        // After recreation, the effect list has six entries and the second music entry is
        // tone.mp3.
        assertEquals(6, activity.getEffectList().size());
        assertEquals("tone.mp3", ((BaseItem) activity.getMusicList().get(1)).title);
        View loading = activity.findViewById(R.id.indicator);
        assertEquals(View.GONE, loading.getVisibility());

        // 无, the bundled "blue" effect, add.
        choose(1);
        // Choosing the bundled effect shows the loading indicator until the queued work runs.
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the same position again after loading hides the indicator.
        choose(1);
        assertEquals(View.GONE, loading.getVisibility());
        activity.findViewById(R.id.remote_fx_entry).performClick();
        choose(3); // 黑白

        confirmAndRun();
        // Width and height both come out at 480.
        assertEquals("480,480 20", Media.probe(session.outputPath, "width,height"));
        int[] centre = Media.pixel(session.outputPath, 1, 240, 240);
        // At the centre of frame 1, the last channel is above 150 and the first below 100.
        assertTrue(centre[2] > 150 && centre[0] < 100);
        int[] corner = Media.pixel(session.outputPath, 1, 460, 460);
        // At the corner, all three channels are within 10 of each other, which is a grey pixel.
        assertTrue(Math.abs(corner[0] - corner[1]) < 10 && Math.abs(corner[1] - corner[2]) < 10);
    }

    private void swipeDown(View list, float x) {
        // The gesture starts at the list's vertical middle and only y changes.
        float y = list.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A down, moves of 20 and 80 px, and an up 80 px below the start. All share one down time,
        // so they form one downward swipe at x.
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20},
                {MotionEvent.ACTION_MOVE, 80}, {MotionEvent.ACTION_UP, 80}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), (int) step[0], x, y + step[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void framesTappedAndSwipedAwayThenConfirmedGiveTheStopMotionClip() throws Exception {
        // The frames folder this preview takes still holds a frame of the clip previewed five times before.
        File earlier = new File(dir, "imgs" + PreviewActivity.frameCounter % 5);
        earlier.mkdirs();
        Files.copy(new File(theme, "video/blue/pic.jpg").toPath(), new File(earlier, "img1.jpg").toPath());
        open("gray");
        activity.findViewById(R.id.clear_fx_button).performClick();
        // The frame view only shows after the clear-effects button, once the frames are extracted.
        MainLooper.runUntil(() -> activity.framesView.isShown());
        AdapterView<?> strip = activity.findViewById(R.id.listView);
        MainLooper.runUntil(() -> strip.getChildCount() > 2);
        int frames = strip.getAdapter().getCount();
        // Strip and folder agree in count, so the stale frame adds nothing extra.
        assertEquals(frames, activity.framesDir.list().length);
        // In time order, as the clip is made: the animation plays the strip's list.
        for (int i = 0; i < frames; i++) {
            // The frames are named img1.jpg, img2.jpg and so on, in strip order.
            assertEquals("img" + (i + 1) + ".jpg", new File(((ImageItem) strip.getAdapter().getItem(i)).getPath()).getName());
        }
        // The frame animation starts playing by itself; its private "playing" flag is read by
        // reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.framesView, "playing"));

        // A tap where the tick box of the frame select screen sits shows the frame: this page ticks none.
        View item = strip.getChildAt(1);
        assertFalse(item.findViewById(R.id.checkbox).isShown());
        long now = SystemClock.uptimeMillis();
        // Touches 5 px inside the right edge of the second row, near the top.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getRight() - 5, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, item.getRight() - 5, 5, 0));
        // The idle lets the tap's delayed handling run, and that stops the animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.framesView, "playing"));

        // A tap on the clip and another pause it and show the play button, which plays the frames again.
        activity.findViewById(R.id.videoContainer).performClick();
        activity.findViewById(R.id.videoContainer).performClick();
        // After two taps on the clip, the play button is on screen.
        assertTrue(activity.findViewById(R.id.player).isShown());
        activity.findViewById(R.id.player).performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(activity.framesView, "playing"));

        // Swiped away down to four frames, which leave the strip's end empty.
        int removed = 0;
        // Swipes the first visible row until four frames are left. For example, seven frames take
        // three swipes.
        while (frames - removed > 4) {
            swipeDown(strip, strip.getChildAt(0).getLeft() + 10);
            int left = frames - ++removed;
            // Each check advances the looper 50 ms so the removal animation can finish before the
            // count is compared.
            MainLooper.runUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return strip.getAdapter().getCount() == left;
            });
        }
        // A swipe on the empty end removes nothing.
        swipeDown(strip, strip.getWidth() - 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4, strip.getAdapter().getCount());
        // Removed frames are deleted from the folder too, so folder and strip stay at four.
        assertEquals(4, activity.framesDir.list().length);

        confirmAndRun();
        assertEquals("6/1,4 7", Media.probe(session.outputPath, "nb_read_frames,r_frame_rate"));
    }

    /**
     * Builds a zip in memory from two files, optionally preceded by a folder entry.
     * try-with-resources closes the stream, which writes the zip's end records before the bytes
     * are read.
     */
    private static byte[] zip(String folder, String name, byte[] data, String name2, byte[] data2) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            if (folder != null) {
                out.putNextEntry(new ZipEntry(folder + "/"));
            }
            out.putNextEntry(new ZipEntry(name));
            out.write(data);
            out.putNextEntry(new ZipEntry(name2));
            out.write(data2);
        }
        return bytes.toByteArray();
    }

    /** The store row's button for this effect, once the list shows it. */
    private static Button row(ListView list, String name) throws InterruptedException {
        // A one-element array lets the lambda record the button it finds.
        Button[] found = new Button[1];
        MainLooper.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Button button = list.getChildAt(i).findViewById(R.id.control);
                // Matches on the cover of the row's BaseItem tag, skipping rows whose tag is not
                // set yet; when several rows match, the last one wins.
                if (button.getTag() != null && name.equals(((BaseItem) button.getTag()).cover)) {
                    found[0] = button;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void storeOpensWithNoThemeOrFontKeptYet() throws Exception {
        Backend.start();
        open("gray");
        // The theme's video folder and the typeface folder are deleted after the preview opened,
        // so the store starts with nothing kept.
        FileUtils.deleteRecursively(new File(theme, "video"));
        FileUtils.deleteRecursively(new File(MediaUtils.typefaceDir));

        // The last gallery position is the add entry, which starts the store.
        choose(gallery().getAdapter().getCount() - 1); // add
        Intent themes = shadowOf(activity).getNextStartedActivity();
        // Opens the store from the add entry's intent and also from one built by
        // EffectChecker.createIntent(app, 2).
        for (Intent intent : new Intent[] {themes, EffectChecker.createIntent(app, 2)}) {
            EffectChecker store = Robolectric.buildActivity(EffectChecker.class, intent).setup().get();
            MainLooper.runUntil(() -> !store.loadingDialog.isShowing()); // the offers came
            // Both stores stay open with nothing kept on disk.
            assertFalse(store.isFinishing());
        }
    }

    @Test
    public void storeListsDownloadsAndRefusesAZipThatLeavesItsFolder() throws Exception {
        Backend backend = Backend.start();
        byte[] clip = Files.readAllBytes(new File("src/main/assets/video/blue/f.mp4").toPath());
        byte[] picture = Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath());
        backend.putFile("pic.jpg", picture);
        // The blue effect gets no zip on the backend; the other three effects each have a zip.
        backend.addEffect(false, "blue", "蓝", "blue.zip", "pic.jpg");
        backend.addEffect(false, "rain", "雨", "rain.zip", "pic.jpg");
        backend.putFile("rain.zip", zip("rain", "f.mp4", clip, "pic.jpg", picture));
        backend.addEffect(false, "snow", "雪", "snow.zip", "pic.jpg");
        // Snow's files sit at the zip's root with no folder entry.
        backend.putFile("snow.zip", zip(null, "f.mp4", clip, "pic.jpg", picture)); // no folder entry
        backend.addEffect(false, "leak", "漏", "leak.zip", "pic.jpg");
        // Leak has an entry whose name climbs two folders up, out of the effect's folder.
        backend.putFile("leak.zip", zip("leak", "../../leaked.txt", picture, "f.mp4", clip));
        // The bundled effect's clip is gone: the gallery holds only 无 and add.
        new File(theme, "video/blue/f.mp4").delete();
        open("gray");
        int effects = gallery().getAdapter().getCount();
        // With the bundled clip deleted before open, the bundled effect does not count in the
        // gallery.
        assertEquals(2, effects);

        choose(effects - 1); // add
        Intent started = shadowOf(activity).getNextStartedActivity();
        EffectChecker store = Robolectric.buildActivity(EffectChecker.class, started).setup().get();
        ListView list = store.findViewById(R.id.listview_e);
        // The store lists all four effects from the backend.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 4);
        assertFalse(row(list, "blue").isEnabled());

        Button rain = row(list, "rain");
        // While the test holds the backend's monitor, the zip's delivery waits, so the in-progress
        // row can be observed.
        synchronized (backend) { // the media host holds the zip back a while
            rain.performClick();
            // Meanwhile the row shows its progress ring, not a button to download it again.
            View ring = ((View) rain.getParent()).findViewById(R.id.roundProgressBar);
            MainLooper.runUntil(() -> ring.getVisibility() == View.VISIBLE);
            assertFalse(rain.isShown());
        }
        // When the download lands, the effect is unpacked and the gallery grows by one.
        MainLooper.runUntil(() -> gallery().getAdapter().getCount() == effects + 1);
        assertTrue(new File(theme, "video/rain/f.mp4").length() > 0);
        assertTrue(new File(theme, "video/rain/pic.jpg").length() > 0);
        assertEquals(app.getString(R.string.effect_downloaded), row(list, "rain").getText().toString());
        row(list, "snow").performClick();
        MainLooper.runUntil(() -> gallery().getAdapter().getCount() == effects + 2);
        assertTrue(new File(theme, "video/snow/f.mp4").length() > 0);
        // The folderless zip is still unpacked into video/snow, and nothing lands directly in the
        // video folder.
        assertFalse(new File(theme, "video/f.mp4").exists());

        row(list, "leak").performClick();
        // Downloads are indexed in click order (rain 0, snow 1, leak 2), so index 2 is the leak
        // download.
        MainLooper.runUntil(() -> ((DownloadInfo) store.downloadInfos.get(2)).getState() == HttpHandler.State.SUCCESS);
        // The download succeeds, but the zip is not installed: the row's button stays enabled and
        // no file is written inside or outside the theme folder.
        assertTrue(row(list, "leak").isEnabled());
        assertFalse(new File(theme, "leaked.txt").exists());
        assertFalse(new File(theme, "video/leak/f.mp4").exists());
        // The gallery gains nothing from the refused zip.
        assertEquals(effects + 2, gallery().getAdapter().getCount());
    }
}
