/*
 * Fills the input, filter and output fields of MainActivity and taps start, then checks what the
 * run leaves at the output path. setUp makes a red input clip under the app's external "ffmpeg"
 * directory and builds the activity anew for each test.
 */
package cn.com.rallato.fpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import cn.com.rallato.Media;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ffmpeg test screen: input, filter and output fields, run through Vkit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private File in, out;

    @Before
    public void setUp() throws Exception {
        // Input and output share one directory, so both paths typed into the fields point at files
        // the test controls.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("ffmpeg");
        in = Media.clip(new File(dir, "in.mp4"), "red");
        out = new File(dir, "out.mp4");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void run(String filter) {
        ((EditText) activity.findViewById(R.id.et_in)).setText(in.getPath());
        ((EditText) activity.findViewById(R.id.et_filter)).setText(filter);
        ((EditText) activity.findViewById(R.id.et_out)).setText(out.getPath());
        // The run happens within this click, since the tests check the output right after it
        // without waiting.
        activity.findViewById(R.id.tv_start1).performClick();
    }

    @Test
    public void aScaleFilterGivesTheNewSize() throws Exception {
        run("scale=240:160");
        // The probe must return exactly this string for the scaled output.
        assertEquals("240,160 20", Media.probe(out.getPath(), "width,height"));
    }

    @Test
    public void anEmptyFilterRunsNothing() {
        run(" ");
        // A filter of only whitespace starts no run, so no output file is written.
        assertFalse(out.exists());
    }
}
