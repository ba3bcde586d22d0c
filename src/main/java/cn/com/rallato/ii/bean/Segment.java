/*
 * One recorded piece of a RecordSession: the video and audio file paths plus the timing that the
 * session sums and concatenates.
 */
package cn.com.rallato.ii.bean;

import java.util.ArrayList;

import cn.com.rallato.ii.util.FileUtils;

public class Segment {
    public String videoPath;
    public String audioPath;
    public long startTime;
    public long endTime;
    public float speedFactor = -1;
    public ArrayList effects = new ArrayList();

    public int recordedDuration = 0;

    public int repeatCount = 1;
    public boolean deleted = false;

    /**
     * Returns recordedDuration once it is positive. Before that it returns the milliseconds
     * elapsed since startTime, so a segment started 2000 ms ago gives 2000.
     */
    public long getDuration() {
        return recordedDuration > 0 ? recordedDuration : System.currentTimeMillis() - startTime;
    }

    public void deleteFiles() {
        FileUtils.deleteFile(videoPath);
        FileUtils.deleteFile(audioPath);
    }
}
