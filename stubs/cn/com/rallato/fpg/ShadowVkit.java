// Stand-in for Vkit's native libraries (libffmpeg and libcore), which are not in the repo: a
// Robolectric shadow of cn.com.rallato.fpg.Vkit that hands the work to Debian's ffmpeg program.
// run() runs an ffmpeg command line and waits. writeHeader_mp4, writeFrame_mp4, writeAudio and
// writeTail_mp4 gather one clip's NV21 camera frames and its 16-bit mono PCM at 44.1 kHz, and at
// the tail encode them into the file the header named: cropped square and turned upright for
// the camera that took them, with the logo over them when one is given. Where ffmpeg fails (an
// encoder it lacks, say), it says so on standard error, as the native code would fail.
package cn.com.rallato.fpg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Vkit.class)
public class ShadowVkit {

    private static String output, logo;
    private static int width, height, camera, frames;
    private static long firstPts, lastPts;
    private static File video, audio;
    private static FileOutputStream videoOut, audioOut;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void run(String[] cmds) {
        ffmpeg(Arrays.asList(cmds));
    }

    @Implementation
    public static synchronized int writeHeader_mp4(int mode, int w, int h, String path, String logoPath) {
        try {
            output = path;
            logo = logoPath;
            width = w;
            height = h;
            frames = 0;
            video = File.createTempFile("vkit", ".nv21");
            audio = File.createTempFile("vkit", ".pcm");
            videoOut = new FileOutputStream(video);
            audioOut = new FileOutputStream(audio);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Implementation
    public static synchronized int writeFrame_mp4(byte[] data, int size, int cameraId, long pts) {
        if (videoOut == null || size != width * height * 3 / 2) {
            return -1;
        }
        try {
            videoOut.write(data, 0, size);
        } catch (IOException e) {
            return -1;
        }
        if (frames++ == 0) {
            firstPts = pts;
        }
        lastPts = pts;
        camera = cameraId;
        return 0;
    }

    @Implementation
    public static synchronized int writeAudio(byte[] data, int size, long pts) {
        if (audioOut == null) {
            return -1;
        }
        try {
            audioOut.write(data, 0, size);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    public static synchronized int writeTail_mp4() {
        if (videoOut == null) {
            return -1;
        }
        try {
            videoOut.close();
            audioOut.close();
            videoOut = null;
            audioOut = null;
            if (frames == 0) {
                return -1;
            }
            // The rate the frames came at, from their timestamps in microseconds.
            double seconds = (lastPts - firstPts) / 1e6;
            double rate = frames > 1 && seconds > 0 ? (frames - 1) / seconds : 15;
            List<String> argv = new ArrayList<>(Arrays.asList("ffmpeg", "-y",
                    "-f", "rawvideo", "-pix_fmt", "nv21", "-s", width + "x" + height,
                    "-r", String.format("%.3f", rate), "-i", video.getPath()));
            boolean withAudio = audio.length() > 0;
            if (withAudio) {
                argv.addAll(Arrays.asList("-f", "s16le", "-ar", "44100", "-ac", "1", "-i", audio.getPath()));
            }
            // The back camera's frames turn a quarter clockwise, the front camera's the other way.
            String picture = "[0:v]crop=ih:ih," + (camera == 1 ? "transpose=2" : "transpose=1");
            if (logo != null && !logo.isEmpty() && new File(logo).exists()) {
                argv.addAll(Arrays.asList("-i", logo));
                picture += "[v];[v][" + (withAudio ? 2 : 1) + ":v]overlay=0:0";
            }
            argv.addAll(Arrays.asList("-filter_complex", picture, "-c:v", "libx264", "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p"));
            if (withAudio) {
                argv.addAll(Arrays.asList("-c:a", "aac"));
            }
            argv.add(output);
            return ffmpeg(argv);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            video.delete();
            audio.delete();
        }
    }

    /** Runs ffmpeg with the given argv (argv[0] names it) and waits; prints its output if it fails. */
    static int ffmpeg(List<String> argv) {
        try {
            Process process = new ProcessBuilder(argv).redirectErrorStream(true).start();
            byte[] log;
            try (InputStream in = process.getInputStream()) {
                log = in.readAllBytes();
            }
            int code = process.waitFor();
            if (code != 0) {
                System.err.println("ffmpeg failed (" + code + "): " + String.join(" ", argv) + "\n" + new String(log));
            }
            return code;
        } catch (IOException e) {
            System.err.println("ffmpeg could not run: " + e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
