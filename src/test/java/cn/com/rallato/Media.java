/*
 * Drives the ffmpeg and ffprobe command-line tools for tests. clip makes a short video, and probe,
 * tenths and pixel read a file back. All but pixel go through run, which collects the tool's
 * merged output and fails the test on a non-zero exit. copyBundled separately runs the
 * AssertService the app's start queued until it stops itself.
 */
package cn.com.rallato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.com.rallato.im.service.AssertService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Clips made and read with Debian's ffmpeg, and the bundled media the app's start copies. */
public final class Media {

    /** Runs the AssertService that the Application started, which copies the theme folder. */
    public static void copyBundled(Application app) throws InterruptedException {
        // Takes the first queued start intent, so nothing else may have been started before it.
        Intent started = shadowOf(app).getNextStartedService();
        AssertService service = Robolectric.buildService(AssertService.class, started).create().get();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the service to stop itself, then returns either way without
        // asserting.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** A 2 s 480x480 clip of one colour with a tone, at 15 frames a second, as a segment is. */
    public static File clip(File file, String colour) throws Exception {
        file.getParentFile().mkdirs();
        // -shortest ends the file with its shorter stream, so the video and audio both last 2 s.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=" + colour + ":s=480x480:r=15:d=2",
                "-f", "lavfi", "-i", "sine=f=440:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-shortest", file.getPath());
        return file;
    }

    /** ffprobe's answer for the first video stream's entries, and the format's duration in tenths. */
    public static String probe(String path, String entries) throws Exception {
        String[] lines = run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
                "stream=" + entries + ":format=duration", "-of", "csv=p=0", path).split("\n");
        // ffprobe prints the stream entries on one line and the duration on the next, so 480,480
        // and 2.000000 give "480,480 20".
        return lines[0] + " " + Math.round(Double.parseDouble(lines[1]) * 10);
    }

    /** The file's duration in tenths of a second, as ffprobe reads it. */
    public static long tenths(String path) throws Exception {
        return Math.round(Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                "csv=p=0", path)) * 10);
    }

    /** The red, green and blue of one pixel of the frame at t seconds. */
    public static int[] pixel(String path, double t, int x, int y) throws Exception {
        Process process = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(t), "-i", path,
                "-frames:v", "1", "-vf", "crop=2:2:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        try (InputStream in = process.getInputStream()) {
            byte[] rgb = in.readAllBytes();
            return new int[] {rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
        }
    }

    private static String run(String... argv) throws Exception {
        Process process = new ProcessBuilder(argv).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // All output is read before waitFor, so a full pipe can't keep the tool from exiting.
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line);
            }
        }
        if (process.waitFor() != 0) {
            // stderr is merged into this output, so the assertion carries the tool's error
            // message.
            throw new AssertionError(String.join(" ", argv) + "\n" + String.join("\n", lines));
        }
        return String.join("\n", lines);
    }
}
