/*
 * Collects recorded segments, derives combined inputs and a total duration from them, and encodes
 * to outputPath. While recording, callers add or remove segments, then call updateMetadata to fill
 * videoPath, audioPath and durationSeconds. They then call encode, which either passes the paths
 * to Vkit.makeMovie or builds an ffmpeg command line for Vkit.run. The segment list is transient
 * and created lazily, so every accessor tolerates it being null.
 */
package cn.com.rallato.ii.bean;

import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.fpg.Vkit;
import cn.com.rallato.app.StoragePaths;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.UserPrefs;

import java.io.Serializable;
import java.util.LinkedList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RecordSession implements Serializable {
    /**
     * Not serialized, so a deserialized session starts with null here until addSegment recreates
     * the list.
     */
    private transient LinkedList segments;
    private int maxDurationMs = 13000;
    public String outputPath;
    public String videoPath;
    public String audioPath;
    public float durationSeconds;
    private IjkMediaPlayer.FxSetting fxSetting;
    private boolean imageInput = false;
    public String sourcePath;

    /**
     * Package-private and true by default, which sends encode down the Vkit.makeMovie path.
     */
    boolean nativeMode = true;

    public IjkMediaPlayer.FxSetting getFxSetting() {
        return fxSetting;
    }

    public void addSegment(Segment segment) {
        if (segment != null) {
            if (segments == null)
                segments = new LinkedList();
            segments.add(segment);
        }
    }

    public void setFxSetting(IjkMediaPlayer.FxSetting fxSetting) {
        this.fxSetting = fxSetting;
    }

    public void setImageInput(boolean imageInput) {
        this.imageInput = imageInput;
    }

    /**
     * Uses videoPath, audioPath and outputPath as they stand, so call updateMetadata first when
     * they come from segments. Outside native mode, a non-empty sourcePath takes precedence over
     * the segment inputs.
     */
    public void encode() {
        if (nativeMode) {
            Vkit.makeMovie(videoPath, outputPath, fxSetting);
        } else {
            if (!TextUtils.isEmpty(sourcePath)) {
                encodeFromSource();
                return;
            }
            // The command is split on single spaces before it reaches Vkit.run, so any path
            // containing a space would become several arguments.
            StringBuffer sb = new StringBuffer("ffmpeg -y");
            if (imageInput) {
                sb.append(String.format(" -i %s", videoPath));
            } else {
                // The raw format options come before their -i because ffmpeg applies input options
                // to the next input. The audio is declared as 16-bit little-endian mono at 44100
                // Hz.
                if (!TextUtils.isEmpty(audioPath)) {
                    sb.append(String.format(" -f s16le -ar 44100 -ac 1 -i %s", audioPath));
                }
                // Raw YUV 4:2:0 frames at 15 fps and 480x480. When the audio input is present it
                // becomes input 0 and this video becomes input 1.
                sb.append(String.format(" -f rawvideo -pix_fmt yuv420p -r 15 -s 480x480 -i %s", videoPath));
            }
            String filter = "";
            if (!TextUtils.isEmpty(filter)) {
                sb.append(" -vf ");
                sb.append(filter.replace("fps=10", "fps=15"));
            }
            sb.append(" -c:v libx264 -c:a libfaac -ar 44100 -pix_fmt yuv420p ").append(outputPath);
            Vkit.run(sb.toString().split(" "));
        }
    }

    /**
     * Re-encodes sourcePath alone to H.264 video and AAC audio at 44100 Hz. It adds
     * fxSetting.videoFx as the video filter when that value is non-empty.
     */
    public void encodeFromSource() {
        StringBuffer sb = new StringBuffer("ffmpeg -y");
        sb.append(String.format(" -i %s", sourcePath));
        if (!TextUtils.isEmpty(fxSetting.videoFx))
            sb.append(" -vf ").append(fxSetting.videoFx);
        sb.append(" -c:v libx264 -c:a libfaac -ar 44100 -pix_fmt yuv420p ").append(outputPath);
        String command = sb.toString();
        Log.e("Recoder",command);
        Vkit.run(command.split(" "));
    }

    public int getMaxDurationMs() {
        return maxDurationMs;
    }

    public LinkedList getSegments() {
        return segments;
    }

    /**
     * Sums each segment's getDuration, so a segment that is still recording counts its live
     * elapsed time. Segments of 4000 and 5500 ms give 9500.
     */
    public int getTotalDuration() {
        int sum = 0;
        if (segments != null) {
            for (Segment segment : (LinkedList<Segment>) segments)
                sum += segment.getDuration();
        }
        return sum;
    }

    /**
     * Also deletes that segment's video and audio files. Does nothing when the list is empty or
     * absent.
     */
    public void removeLastSegment() {
        if (segments != null && segments.size() > 0) {
            int size = segments.size();
            Segment segment = (Segment) segments.remove(size - 1);
            segment.deleteFiles();
        }
    }

    public Segment getLastSegment() {
        if (segments != null) {
            int size = segments.size();
            if (size > 0)
                return (Segment) segments.get(size - 1);
        }
        return null;
    }

    /**
     * Returns an empty string with no segments and the bare path with one segment. Three segments
     * a, b and c give concat:a|b|c for ffmpeg's concat protocol. buildAudioConcat applies the same
     * rules to audioPath.
     */
    public String buildVideoConcat() {
        StringBuilder sb = new StringBuilder();
        if (segments != null && segments.size() > 0) {
            int segmentNumber = segments.size();
            if (segmentNumber == 1) {
                sb.append(((Segment) segments.get(0)).videoPath);
            } else {
                sb.append("concat:");
                for (int i = 0; i < segmentNumber; i++) {
                    sb.append(((Segment) segments.get(i)).videoPath);
                    if (i + 1 < segmentNumber) {
                        sb.append("|");
                    }
                }
            }
        }
        return sb.toString();
    }

    public String buildAudioConcat() {
        StringBuilder sb = new StringBuilder();
        if (segments != null && segments.size() > 0) {
            int segmentNumber = segments.size();
            if (segmentNumber == 1) {
                sb.append(((Segment) segments.get(0)).audioPath);
            } else {
                sb.append("concat:");
                for (int i = 0; i < segmentNumber; i++) {
                    sb.append(((Segment) segments.get(i)).audioPath);
                    if (i + 1 < segmentNumber) {
                        sb.append("|");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Converts the millisecond total to seconds, so 9500 becomes 9.5. outputPath changes to a
     * timestamped mp4 in StoragePaths.iiVideoDir only when UserPrefs.isSaveBeforeSend() is true;
     * otherwise it keeps its value.
     */
    public void updateMetadata() {
        videoPath = buildVideoConcat();
        audioPath = buildAudioConcat();
        durationSeconds = 0.001f * getTotalDuration();
        if (UserPrefs.isSaveBeforeSend())
            outputPath = String.format("%s/%s.mp4", StoragePaths.iiVideoDir, MediaUtils.getFileTimestamp());
    }

    public void clearSegments() {
        if (segments != null)
            segments.clear();
    }

}
