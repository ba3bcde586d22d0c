/*
 * Drives the download path end to end against a local Backend. One test asks the DownloadManager
 * for a stored file and then for a missing one, and records every callback in order through Steps.
 * Another test starts DownloadService with url and length extras and expects an install screen for
 * the saved file. Each test waits in MainLooper.runUntil until a terminal callback or a started
 * activity appears, so the assertions run only after the asynchronous transfer has finished.
 */
package cn.com.rallato.ii.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.com.rallato.MainLooper;
import cn.com.rallato.backend.Backend;
import cn.com.rallato.ii.util.StringUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /** Records the steps a download reports. */
    static class Steps implements DownloadCallback {
        /**
         * Callback names in arrival order. Loading entries carry current/total so the assertions
         * can check the final progress tick.
         */
        final List<String> seen = new ArrayList<>();

        public void onStart(DownloadInfo info) {
            seen.add("start");
        }

        public void onLoading(long total, long current, DownloadInfo info) {
            seen.add("loading " + current + "/" + total);
        }

        public void onSuccess(DownloadInfo info) {
            seen.add("success");
        }

        public void onFailure(HttpException error, String msg, DownloadInfo info) {
            seen.add("failure");
        }

        public void onCancelled(DownloadInfo info) {
            seen.add("cancelled");
        }

        /**
         * Serves as the runUntil stop condition. It is true once any of the three terminal
         * callbacks has fired, so a failure or a cancel also ends the wait instead of leaving it
         * to hang.
         */
        boolean ended() {
            return seen.contains("success") || seen.contains("failure") || seen.contains("cancelled");
        }
    }

    @Test
    public void storedFileIsWrittenAndMissingOneFails() throws Exception {
        Backend backend = Backend.start();
        Context context = RuntimeEnvironment.getApplication();
        byte[] clip = new byte[50000];
        // Byte i holds i cast to a byte, so the content repeats every 256 bytes. A byte-wise
        // compare then catches any shift or truncation of the written file.
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) i;
        }
        // nanoTime makes the name unique, so a file left by an earlier run in the cache or the
        // backend cannot satisfy the test.
        String name = "clip" + System.nanoTime() + ".mp4";
        backend.putFile(name, clip);
        DownloadManager manager = DownloadService.getDownloadManager(context);
        File target = new File(context.getCacheDir(), "clips/" + name);

        Steps steps = new Steps();
        DownloadInfo info = manager.download(StringUtils.joinPath("http://img.videoapp.example:80/", name),
                "mp4", target.getPath(), true, false, steps);
        MainLooper.runUntil(steps::ended);

        assertEquals("start", steps.seen.get(0));
        // The second-to-last entry must be the full 50000/50000 tick, so success is expected only
        // after the last loading call.
        assertEquals("loading 50000/50000", steps.seen.get(steps.seen.size() - 2));
        assertEquals("success", steps.seen.get(steps.seen.size() - 1));
        assertEquals(HttpHandler.State.SUCCESS, info.getState());
        assertEquals(50000, info.getFileLength());
        // The path is read from info rather than from target, so this checks where the manager
        // actually wrote.
        assertArrayEquals(clip, Files.readAllBytes(new File(info.getFileSavePath()).toPath()));

        Steps missing = new Steps();
        File nothing = new File(context.getCacheDir(), "clips/missing.mp4");
        DownloadInfo failed = manager.download("http://img.videoapp.example:80/missing.mp4", "mp4",
                nothing.getPath(), true, false, missing);
        MainLooper.runUntil(missing::ended);
        assertEquals("failure", missing.seen.get(missing.seen.size() - 1));
        assertEquals(HttpHandler.State.FAILURE, failed.getState());
        // A failed download must leave no partial file at the target path.
        assertFalse(nothing.exists());
    }

    @Test
    public void startedServiceDownloadsTheUpdateAndOpensItForInstall() throws Exception {
        Backend backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        String name = "app" + System.nanoTime() + ".apk";
        byte[] apk = {'P', 'K', 3, 4};
        backend.putFile(name, apk);
        Intent start = new Intent(app, DownloadService.class);
        start.putExtra("url", "http://img.example:80/" + name);
        start.putExtra("length", (long) apk.length);

        // startCommand(0, 1) passes flags 0 and start id 1, the values onStartCommand receives.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // Waits for the first started activity, which the following asserts expect to be the
        // package install request.
        MainLooper.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Intent's data path must point at a file whose bytes equal the four stored
        // ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }
}
