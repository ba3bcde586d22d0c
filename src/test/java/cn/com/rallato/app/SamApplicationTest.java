/*
 * Checks what starting the application does. It creates the face, download and typeface folders
 * and queues AssertService as its first service. Run until it stops itself, that service leaves
 * the listed theme files non-empty, and the version name reads 1.0.
 */
package cn.com.rallato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.im.service.AssertService;

@RunWith(RobolectricTestRunner.class)
public class SamApplicationTest {

    @Test
    public void startMakesFoldersAndCopiesBundledMedia() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SamApplication);
        assertTrue(new File(MediaUtils.faceDir).isDirectory());
        assertTrue(new File(MediaUtils.downloadDir).isDirectory());
        assertTrue(new File(MediaUtils.typefaceDir).isDirectory());

        // This must be the first start the app asked for.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AssertService.class.getName(), started.getComponent().getClassName());
        AssertService service = Robolectric.buildService(AssertService.class, started).create().get();
        // Gives the copy up to 10 s; if it hasn't finished, the file checks below fail.
        long end = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        File theme = MediaUtils.getThemeDir(app);
        assertTrue(new File(theme, "music/tone.mp3").length() > 0);
        assertTrue(new File(theme, "video/blue/f.mp4").length() > 0);
        assertTrue(new File(theme, "video/blue/pic.jpg").length() > 0);
        assertTrue(new File(theme, "wm.png").length() > 0);
        assertEquals("1.0", AppInfo.versionName);
    }
}
