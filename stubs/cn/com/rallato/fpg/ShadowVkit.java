// Stand-in for Vkit's native libraries (libffmpeg and libcore), which are not in the repo: a
// Robolectric shadow of cn.com.rallato.fpg.Vkit that hands the work to Debian's ffmpeg program.
// run() runs an ffmpeg command line and waits. writeHeader_mp4, writeFrame_mp4, writeAudio and
// writeTail_mp4 gather one clip's NV21 camera frames and its 16-bit mono PCM at 44.1 kHz, and at
// the tail encode them into the file the header named: cropped square and turned upright for
// the camera that took them, with the logo over them when one is given. makeMovie makes a clip
// again with the effects its FxSetting holds. Where ffmpeg fails (an encoder it lacks, say), it
// says so on standard error, as the native code would fail.
package cn.com.rallato.fpg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@Implements(Vkit.class)
public class ShadowVkit {

    private static String output, logo;
    private static int width, height, camera, frames;
    private static long firstPts, lastPts;
    private static File video, audio;
    private static FileOutputStream videoOut, audioOut;

    /**
     * The body is empty. Robolectric runs this in place of Vkit's own static initializer, so none
     * of that initializer's work happens under test.
     */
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
            // Every clip gets the same video time base, whatever its rate, so clips join by copying.
            argv.addAll(Arrays.asList("-video_track_timescale", "90000"));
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

    /**
     * Makes the clip (one mp4, or "concat:a|b|..." of segment mp4s) again into output with the
     * setting's effects: the effect clip (videoFx) centred over the picture from start to stop
     * seconds, the colour filter picked (fType), the watermark (wm) at the top left, fps frames a
     * second; and for sound, when fx is on, audioFx from start, mixed with the clip's own sound when
     * ori is on and instead of it otherwise.
     */
    @Implementation
    public static void makeMovie(String source, String output, Object setting) {
        IjkMediaPlayer.FxSetting fx = (IjkMediaPlayer.FxSetting) setting;
        List<String> argv = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        File list = null;
        try {
            List<String> parts = Arrays.asList(source.replaceFirst("^concat:", "").split("\\|"));
            double seconds = 0;
            for (String part : parts) {
                seconds += Double.parseDouble(probe(part, "-show_entries", "format=duration"));
            }
            if (parts.size() > 1) {
                // Whole mp4 segments: the concat demuxer joins them (the concat protocol would not).
                list = File.createTempFile("vkit", ".txt");
                StringBuilder files = new StringBuilder();
                for (String part : parts) {
                    files.append("file '").append(part).append("'\n");
                }
                Files.writeString(list.toPath(), files);
                argv.addAll(Arrays.asList("-f", "concat", "-safe", "0", "-i", list.getPath()));
            } else {
                argv.addAll(Arrays.asList("-i", source));
            }
            String picture = "[0:v]" + colour(fx.fType) + "[c]";
            String last = "[c]";
            int inputs = 1;
            if (exists(fx.videoFx)) {
                argv.addAll(Arrays.asList("-i", fx.videoFx));
                picture += String.format(";[%d:v]setpts=PTS-STARTPTS+%s/TB[fx];[c][fx]overlay=(W-w)/2:(H-h)/2:"
                        + "eof_action=pass:enable='between(t,%s,%s)'[e]", inputs++, fx.start, fx.start, fx.stop);
                last = "[e]";
            }
            if (exists(fx.wm)) {
                argv.addAll(Arrays.asList("-i", fx.wm));
                picture += String.format(";%s[%d:v]overlay=0:0[w]", last, inputs++);
                last = "[w]";
            }
            picture += ";" + last + (fx.fps > 0 ? "fps=" + fx.fps : "null") + "[v]";
            String sound = hasAudio(parts.get(0)) ? "0:a" : null;
            if (fx.fx && exists(fx.audioFx) && hasAudio(fx.audioFx)) {
                int input = 1;
                if (!fx.audioFx.equals(fx.videoFx)) {
                    argv.addAll(Arrays.asList("-i", fx.audioFx));
                    input = inputs;
                }
                picture += String.format(";[%d:a]adelay=%d:all=1,apad[fa]", input, (int) (fx.start * 1000));
                picture += fx.ori && sound != null ? ";[0:a][fa]amix=inputs=2:duration=first[a]" : ";[fa]anull[a]";
                sound = "[a]";
            }
            argv.addAll(Arrays.asList("-filter_complex", picture, "-map", "[v]"));
            if (sound != null) {
                argv.addAll(Arrays.asList("-map", sound, "-c:a", "aac"));
            }
            argv.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
                    "-t", String.valueOf(seconds), output));
            ffmpeg(argv);
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (list != null) {
                list.delete();
            }
        }
    }

    /**
     * The colour filter for the preview's built-in list by its order (fType): none, 复古, 胶片,
     * 黑白, 模糊, 迷幻. (A switch, not a table: a static initializer in this instrumented package
     * would clash with the shadow's own.)
     */
    private static String colour(int fType) {
        switch (fType) {
            case 1: return "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131";
            case 2: return "curves=preset=vintage";
            case 3: return "hue=s=0";
            case 4: return "boxblur=4";
            case 5: return "hue=h=t*180";
            default: return "null";
        }
    }

    private static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    private static boolean hasAudio(String path) throws IOException {
        return !probe(path, "-select_streams", "a", "-show_entries", "stream=index").isEmpty();
    }

    /** What ffprobe answers for the file to these options, trimmed. */
    private static String probe(String path, String... options) throws IOException {
        List<String> argv = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error", "-of", "csv=p=0"));
        argv.addAll(Arrays.asList(options));
        argv.add(path);
        try (InputStream in = new ProcessBuilder(argv).start().getInputStream()) {
            return new String(in.readAllBytes()).trim();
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
