/*
 * Native bindings to the "ffmpeg" and "core" libraries. They cover running an FFmpeg command line
 * and writing headers, video frames, audio and tails as separate calls. Both libraries load once,
 * when the class is first used, before any of these methods can run.
 */
package cn.com.rallato.fpg;

public class Vkit {
    public static final native void filter_test();

    public static final native void makeMovie(String videoPath, String outputPath, Object fxSetting);

    public static native void run(String[] cmds);

    public static native void sink(String[] in);

    public static native boolean makeMovie(byte[] yuv, int w, long lfc);

    public static native int writeHeader_mp4(int mode, int w, int h, String path, String logoPath);

    public static native int writeFrame_mp4(byte[] data, int size, int cameraId, long timestamp);

    public static native int writeTail_mp4();

    /**
     * Returns a long, the same type writeFrame and writeTail take as filters_data.
     */
    public static native long writeHeader(int width, int height);

    public static native int writeFrame(long filters_data, int w, byte[] yuv, int lenth, byte[] audioData);

    public static native int writeTail(long filters_data);

    public static native int writeAudio(byte[] audioData, int size, long timestamp);

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("core");
    }
}
