package cn.com.rallato.im.service;

import android.text.TextUtils;

import cn.com.rallato.fpg.Vkit;
import cn.com.rallato.app.activity.PreviewActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class MovieMaker extends Task {

	String outputPath;
	File imageDir;
	float frameDuration = 0.1f;

	/** The frames' time order: img2.jpg before img10.jpg. */
	public static final Comparator<File> FRAME_ORDER = Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName);

	/**
	 * Empty source or output paths throw NullPointerException.
	 */
	public MovieMaker(String sourcePath, float frameDuration, String outputPath) {
		if (TextUtils.isEmpty(sourcePath)) {
			throw new NullPointerException("no file to make movie");
		}
		if (TextUtils.isEmpty(outputPath)) {
			throw new NullPointerException("i do not know where to located the final movie");
		}
		this.imageDir = new File(sourcePath);
		this.frameDuration = frameDuration;
		this.outputPath = outputPath;
	}

	@Override
	public String compute() {
		// 重命名文件
		File files[] = this.imageDir.listFiles();
		// A folder that is missing or can't be read holds no frames.
		if (files == null) {
			files = new File[0];
		}
		// In number order, so that no rename overwrites a frame that is still to be renamed.
		Arrays.sort(files, FRAME_ORDER);
		for (int i = 0, size = files.length; i < size; i++) {
			File file = files[i];
			String newName = String.format("img%s.jpg", i + 1);
			if (!file.getName().equals(newName)) {
				file.renameTo(new File(imageDir, newName));
			}
		}
		int count = files.length;
		if (frameDuration == 0) {
			frameDuration = 0.1f;
		}
		// Arguments are split on commas, so paths must not contain any. With 0.5 s per frame and
		// 10 images, the framerate is 1/0.5 and -t is 5.0.
		String cmd = String.format("ffmpeg,-y,-framerate,1/%s,-i,%s,-i,%s,-filter_complex,[1:a]volume=volume=0.01,-r,6,-t,%s,%s", frameDuration,
				imageDir.getAbsolutePath() + "/img%d.jpg", PreviewActivity.musicPath, count * frameDuration, outputPath);
		Vkit.run(cmd.split(","));
		return outputPath;
	}

}
