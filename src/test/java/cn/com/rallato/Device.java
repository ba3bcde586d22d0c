/*
 * Sets up the recording hardware under Robolectric. setUp registers two cameras and the
 * front-camera feature, and installs a microphone source that synthesises a 440 Hz tone.
 * feedFrames then pushes synthetic preview frames into a camera's callback while moving the main
 * looper's clock and real time together.
 */
package cn.com.rallato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

/** The device the recorders run on: a back and a front camera, and a microphone. */
public final class Device {

    /**
     * One 640x480 frame in 4:2:0 YUV: 307200 luma bytes plus half as many chroma bytes, 460800 in
     * all.
     */
    private static final int FRAME = 640 * 480 * 3 / 2;

    /** Both cameras, and a microphone that hears a tone in real time at the rate it is opened at. */
    public static void setUp(Application app) {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private final int rate = record.getSampleRate();
            private long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first; samples keeps counting
                // across reads, so the tone stays continuous.
                for (int i = 0; i + 1 < size; i += 2) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples++ / rate));
                    data[offset + i] = (byte) value;
                    data[offset + i + 1] = (byte) (value >> 8);
                }
                try {
                    // Sleeps as long as the bytes take to record at this rate, for example 4096
                    // bytes at 44100 Hz are 2048 samples, about 46 ms.
                    Thread.sleep(size * 1000L / 2 / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The camera hands over a grey 640x480 frame with a band that moves, every 1/15 s. */
    public static void feedFrames(Camera camera, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            byte[] frame = new byte[FRAME];
            Arrays.fill(frame, (byte) 0x80);
            // Brightens a 3200-byte run (five luma rows) that moves down five rows per frame and
            // wraps after 96 frames, staying inside the 307200-byte luma plane.
            Arrays.fill(frame, (i * 3200) % 307200, (i * 3200) % 307200 + 3200, (byte) 0xf0);
            shadowOf(camera).invokePreviewCallback(frame);
            // Moves the looper clock and the wall clock by the same 66 ms, so delayed messages and
            // real threads keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(66));
            Thread.sleep(66);
        }
    }
}
