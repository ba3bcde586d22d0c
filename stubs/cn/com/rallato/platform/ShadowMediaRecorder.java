// Stand-in for the platform's audio recorder behind android.media.MediaRecorder, which the
// Robolectric host lacks: a shadow that from start() to stop() records the microphone through
// AudioRecord (on this host, the PCM that Robolectric's ShadowAudioRecord is given) at the set rate,
// mono 16-bit, as the device's recorder does. getMaxAmplitude gives the largest sample since the
// last call; at the max duration it stops and tells the info listener on the main thread. stop()
// encodes what it heard as AMR-NB, the one format the app asks for, into the output file with
// Debian's sox (this machine's ffmpeg has no AMR encoder).
package cn.com.rallato.platform;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(MediaRecorder.class)
public class ShadowMediaRecorder {

    @RealObject
    private MediaRecorder recorder;

    private int source;
    private int rate = 8000;
    private int maxDuration;
    private String output;
    private MediaRecorder.OnInfoListener infoListener;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private volatile boolean recording;
    private volatile int maxAmplitude;
    private Thread capture;

    @Implementation
    protected void setAudioSource(int source) {
        this.source = source;
    }

    @Implementation
    protected void setOutputFormat(int format) {
    }

    @Implementation
    protected void setAudioEncoder(int encoder) {
    }

    @Implementation
    protected void setAudioSamplingRate(int rate) {
        this.rate = rate;
    }

    @Implementation
    protected void setMaxDuration(int millis) {
        maxDuration = millis;
    }

    @Implementation
    protected void setOutputFile(String path) {
        output = path;
    }

    @Implementation
    protected void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        infoListener = listener;
    }

    @Implementation
    protected void prepare() throws IOException {
        if (output == null) {
            throw new IllegalStateException("No output file");
        }
    }

    @Implementation
    protected void start() {
        pcm.reset();
        recording = true;
        capture = new Thread(this::capture, "MediaRecorder");
        capture.start();
    }

    @Implementation
    protected int getMaxAmplitude() {
        int max = maxAmplitude;
        maxAmplitude = 0;
        return max;
    }

    @Implementation
    protected void stop() {
        recording = false;
        File raw = null;
        try {
            capture.join();
            raw = File.createTempFile("recorder", ".pcm");
            synchronized (pcm) {
                Files.write(raw.toPath(), pcm.toByteArray());
            }
            Process sox = new ProcessBuilder("sox", "-t", "raw", "-r", String.valueOf(rate), "-e", "signed", "-b", "16",
                    "-c", "1", raw.getPath(), "-t", "amr-nb", output).redirectErrorStream(true).start();
            byte[] log;
            try (InputStream in = sox.getInputStream()) {
                log = in.readAllBytes();
            }
            if (sox.waitFor() != 0) {
                System.err.println("sox failed: " + new String(log));
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("sox could not run: " + e);
        } finally {
            if (raw != null) {
                raw.delete();
            }
        }
    }

    @Implementation
    protected void release() {
        recording = false;
    }

    private void capture() {
        int chunk = rate / 10 * 2;
        AudioRecord mic = new AudioRecord(source, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, chunk);
        mic.startRecording();
        byte[] buffer = new byte[chunk];
        long limit = maxDuration > 0 ? maxDuration * (long) rate * 2 / 1000 : Long.MAX_VALUE;
        while (recording) {
            int read = mic.read(buffer, 0, buffer.length);
            if (read <= 0) {
                break;
            }
            for (int i = 0; i + 1 < read; i += 2) {
                maxAmplitude = Math.max(maxAmplitude, Math.abs((short) (buffer[i] & 0xff | buffer[i + 1] << 8)));
            }
            synchronized (pcm) {
                pcm.write(buffer, 0, read);
                if (pcm.size() >= limit) {
                    recording = false;
                    if (infoListener != null) {
                        new Handler(Looper.getMainLooper()).post(() -> infoListener.onInfo(recorder,
                                MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0));
                    }
                }
            }
        }
        mic.stop();
        mic.release();
    }
}
