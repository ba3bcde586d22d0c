/*
 * Records camera frames and microphone audio through Vkit into timestamped segment files under one
 * output directory, and then joins those segments into tmp.mp4 with an ffmpeg command.
 * startRecording opens a segment and adds it to the RecordSession. After that, onFrame feeds audio
 * and advances the audio clock, and writeVideoFrame stamps each picture from that clock.
 * stopRecording closes the segment, and writeVideoFrame starts a new one if a picture arrives
 * after a stop. encodeFinalVideo builds the joined file from every segment the session holds.
 * saveCurrentFrame and saveFrameJpeg write single stills as square, rotated JPEGs.
 */
package cn.com.rallato.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import cn.com.rallato.fpg.Vkit;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.SavedFrames;
import cn.com.rallato.ii.bean.Segment;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class FrameRecorder implements FrameListener
{
	FileOutputStream videoStream;
	FileOutputStream audioStream;
	public SavedFrames savedFrames;
	public long lastAudioTimeUs;
	public long currentPts;
	public long ptsOffset;
	RecordListener recordListener;
	private AudioCaptureThread recordThread;
	private Segment currentRecord;

	/**
	 * Time between pictures at 15 fps, in µs: 1,000,000 / 15 is 66666 after integer division.
	 */
	public int frameIntervalUs = 1000 * 1000 / 15;
	int frameWidth = 640;
	int frameHeight = 480;
	boolean finished = false;
	/**
	 * Volatile, so a start or stop made on one thread is seen by onFrame if it runs on another.
	 */
	private volatile boolean recording = false;

	private boolean videoMode = true;
	public boolean watermarkEnabled = false;
	public long audioTimeUs = 0;
	/**
	 * System.nanoTime() taken when audioTimeUs last changed; writeVideoFrame adds the time elapsed
	 * since then to the audio time.
	 */
	public long frameClockNanos = 0;
	public long startMillis = 0;
	int sampleCount = 0;

	Random random = new Random();
	public String outputDir;
	public String tempVideoPath;

	private RecordSession encodeSession;

	public FrameRecorder(String path, int width, int height, int bitRate)
	{
		frameWidth = width;
		frameHeight = height;
		try
		{
			outputDir = path;
			File dir = new File(outputDir);
			tempVideoPath = outputDir + "/tmp.mp4";
			if (!dir.exists())
				dir.mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// In image mode the segments are raw files that only the ffmpeg encode in encodeFinalVideo
		// can join.
		encodeSession = new RecordSession();
		encodeSession.setImageInput(videoMode);
		encodeSession.outputPath = outputDir + "/final.mp4";
	}

	private void updateAudioTime()
	{
		// audio time in microseconds from the number of samples written at 44.1 kHz
		int audioTime = (int) (sampleCount / 0.0441);
		if (audioTimeUs != audioTime)
		{
			audioTimeUs = audioTime;
			frameClockNanos = System.nanoTime();
		}
	}

	public Segment getCurrentRecord()
	{
		return currentRecord;
	}

	public File saveFrameJpeg(byte[] data, boolean left, String filename, RecordListener listener) throws IOException
	{
		// For 640x480 this is 160, so the crop below takes the 480x480 square from x = 160 to the
		// right edge.
		int h = Math.abs(frameWidth - frameHeight);

		YuvImage image = new YuvImage(data, ImageFormat.NV21, frameWidth, frameHeight, null);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		File imageFile = new File(filename);
		if (!imageFile.exists())
			imageFile.createNewFile();

		image.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 100, os);
		Bitmap bitmap = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.toByteArray().length);
		os.close();

		Matrix mMatrix = new Matrix();
		if (left)
			mMatrix.setRotate(270);
		else
			mMatrix.setRotate(90);
		// The crop is a square of side bitmap height, rotated 270 degrees for a left frame and 90
		// otherwise.
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, h, 0, bitmap.getHeight(), bitmap.getHeight(), mMatrix, true);
		if (watermarkEnabled)
		{
			String path = MediaUtils.voiceDir + "../.theme/wm.png"; // AssertService's copy beside voiceDir
			Bitmap wm = BitmapFactory.decodeFile(path);
			Canvas cs = new Canvas(rotatedBitmap);
			cs.drawBitmap(wm, 0, 0, null);
			cs.save(Canvas.ALL_SAVE_FLAG);
			// The watermark is drawn on one still only; the next still needs the flag set again.
			watermarkEnabled = false;
		}
		boolean recycle = false;
		if (listener != null)
			recycle = listener.onBitmapCaptured(rotatedBitmap);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		FileOutputStream out = new FileOutputStream(filename);
		out.write(baos.toByteArray());
		out.close();
		bitmap.recycle();
		if (!recycle)
			rotatedBitmap.recycle();
		return imageFile;
	}

	public String saveCurrentFrame(ProgressListener progressListener)
	{
		String filename = "";
		// A progress of -1 tells the listener that there was no frame to save.
		if (savedFrames == null)
		{
			if (progressListener != null)
				progressListener.onProgress(-1);
			return filename;
		}
		if (progressListener != null)
			progressListener.onProgress(10);
		// There are only nine names, f0 to f8, so later stills can overwrite earlier ones.
		filename = String.format("%s/f%s.jpg", outputDir, random.nextInt(9));
		try
		{
			saveFrameJpeg(savedFrames.data, savedFrames.keyFrame, filename, null);
			// In image mode the final video is encoded only when a listener is passed.
			if (progressListener != null && !videoMode)
			{
				progressListener.onProgress(30);
				encodeFinalVideo();
			}
			if (progressListener != null)
				progressListener.onProgress(90);
			// Cleared only after a successful save, so after an IOException the same frame can be
			// saved again.
			savedFrames = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			filename = "";
		}

		return filename;
	}

	public void onPreviewSizeChanged(int width, int height)
	{
	}

	@Override
	public void onStatus(int code, String msg)
	{
		Log.e("Recorder", msg);
	}

	public void writeAudioData(int length, byte[] buff) throws IOException
	{
		// Opened the first time it is needed. It needs currentRecord from startRecording, which
		// then gets the audio path.
		if (audioStream == null)
		{
			String filename = String.format("%s/%s.a", outputDir, System.currentTimeMillis());
			audioStream = new FileOutputStream(filename);
			currentRecord.audioPath = filename;
		}
		audioStream.write(buff);
	}

	public void setRecordListener(RecordListener rl)
	{

		recordListener = rl;
	}

	public void release(boolean clearSessions)
	{
		Log.e("Recorder", "release");
		if (recordThread != null && recordThread.isAlive())
		{
			recordThread.interrupt();
			recordThread = null;
		}
		if (clearSessions)
			FileUtils.deleteFolder(outputDir);
	}

	@Override
	public void onFrame(byte[] buff, int dataLen)
	{
		if (recording)
		{
			// The clock is updated before the buffer is counted, so it shows the samples that came
			// before this buffer.
			updateAudioTime();
			if (videoMode)
			{
				Vkit.writeAudio(buff, dataLen, audioTimeUs);
				// Counts two bytes per sample, so 2048 bytes add 1024 samples.
				sampleCount += (dataLen >> 1);
			}
			else
			{
				try
				{
					writeAudioData(dataLen, buff);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("Recorder", e.getMessage());
				}
			}
		}
	}

	public void writeVideoFrame(byte[] yuvFrame, int size, int facing)
	{
		if (finished)
		{
			//restart
			startRecording();
		}
		// Timestamps are in µs. Before any audio arrives, wall time since start is used. If audio
		// has not advanced since the last frame, the timestamp is set one interval after that
		// frame's. Otherwise it is the audio time plus the time elapsed since the audio clock last
		// moved.
		long pts = 0;
		// For example, with audio at 500000 µs unchanged since a frame stamped 520000, the next
		// frame gets 586666.
		if (audioTimeUs == 0 && startMillis > 0)
			pts = (System.currentTimeMillis() - startMillis) * 1000;
		else if (lastAudioTimeUs == audioTimeUs)
			pts = currentPts + frameIntervalUs;
		else
		{
			pts = (System.nanoTime() - frameClockNanos) / 1000 + audioTimeUs;
			lastAudioTimeUs = audioTimeUs;
		}
		currentPts = pts;
		Vkit.writeFrame_mp4(yuvFrame, size, facing, currentPts);
	}

	public void saveJpeg(byte[] buff, String name)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(String.format("%s/%s.jpg", outputDir, name));
			fos.write(buff);
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void startRecorderThread()
	{
		if (recordThread == null)
		{
			recordThread = new AudioCaptureThread(this);
			recordThread.start();
		}
		Log.e("Recorder", "init recorder");
	}

	public void closeStreams() throws IOException
	{
		Log.e("Recorder", "stop");
		if (videoStream != null)
		{
			videoStream.close();
			videoStream = null;
		}
		if (audioStream != null)
		{
			audioStream.close();
			audioStream = null;
		}
		if (!finished && recording)
			stopRecording();
	}

	public void startRecording()
	{
		// Each segment is named by the current time in milliseconds, with mp4 in video mode and
		// yuv otherwise.
		String path = String.format("%s/%s.%s", outputDir, System.currentTimeMillis(), videoMode ? "mp4" : "yuv");
		String logofile = MediaUtils.voiceDir + "../.theme/wm.png";
		Vkit.writeHeader_mp4(videoMode ? 1 : 0, frameWidth, frameHeight, path, watermarkEnabled ? logofile : "");

		currentRecord = new Segment();
		currentRecord.videoPath = path;
		currentRecord.startTime = System.currentTimeMillis();

		// Every start adds a new segment, and the clocks below are reset so that its timestamps
		// begin at zero.
		encodeSession.addSegment(currentRecord);
		recording = true;
		finished = false;
		audioTimeUs = 0;
		sampleCount = 0;
		frameClockNanos = System.nanoTime();
		startMillis = System.currentTimeMillis();
		currentPts = 0;
		ptsOffset = 0;
	}

	public void stopRecording()
	{

		recording = false;
		finished = true;

		// Needs a prior startRecording, since currentRecord is dereferenced.
		currentRecord.endTime = System.currentTimeMillis();
		currentRecord.recordedDuration = (int) (currentRecord.endTime - currentRecord.startTime);
		watermarkEnabled = false;
		Vkit.writeTail_mp4();
		if (recordListener != null)
			recordListener.onFileSaved(new File(currentRecord.videoPath));
	}

	public void  remuxToTempFile()
    {
        // When there is only one segment, the input is passed to ffmpeg as it is.
        String input = String.format("-i %s", encodeSession.buildVideoConcat());
        if (input.startsWith("-i concat:"))
        {
            // Whole mp4 segments are joined by ffmpeg's concat demuxer from a list of them; the
            // concat: protocol would decode only the first.
            File list = new File(outputDir, "segments.txt");
            try
            {
                FileOutputStream out = new FileOutputStream(list);
                // Ten characters cut off the "-i concat:" prefix, and what is left is split on the
                // | between segment paths.
                for (String part : input.substring(10).split("\\|"))
                    out.write(String.format("file '%s'\n", part).getBytes());
                out.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            input = "-f concat -safe 0 -i " + list.getPath();
        }
        // The streams are copied, not encoded again, so each picture stays once at its own time.
        // The command is split on single spaces, so paths must not contain spaces.
        String cmd = String.format("ffmpeg -y %s -c copy -f mp4 -movflags faststart %s", input, tempVideoPath);
    	Log.e("Recorder", cmd);
		Vkit.run(cmd.split(" "));
    }

	public void encodeFinalVideo()
	{
		if(videoMode)
		{
			remuxToTempFile();
		}
		else
		{
			// Raw mono 16-bit audio at 44.1 kHz and raw 480x480 yuv420p video at 15 fps are joined
			// and encoded with x264.
			String cmd = String
					.format("ffmpeg -y %s %s -c:v libx264 -preset ultrafast -c:a libfaac -ar 44100 -f mp4 -movflags faststart %s",
							String.format("-f s16le -ar 44100 -ac 1 -i %s", encodeSession.buildAudioConcat()),
							String.format("-f rawvideo -pix_fmt yuv420p -r 15 -s 480x480 -i %s", encodeSession.buildVideoConcat()),
							tempVideoPath);
			Log.e("Recorder", cmd);
			Vkit.run(cmd.split(" "));

		}
	}

	public RecordSession getEncodeSession()
	{
		return encodeSession;
	}

	public void restoreSession()
	{
		if (encodeSession != null)
		{
			// Drops the newest segment, and currentRecord points to the one before it, or whatever
			// getLastSegment returns when none are left.
			encodeSession.removeLastSegment();
			currentRecord = encodeSession.getLastSegment();
		}
	}

	public void deleteOutputDir()
	{
		FileUtils.deleteFolder(outputDir);
	}

	public void finishSession()
	{
		// Only the session's list is cleared; the segment files stay on disk until deleteOutputDir
		// runs.
		if (encodeSession != null)
			encodeSession.clearSegments();
	}
}
