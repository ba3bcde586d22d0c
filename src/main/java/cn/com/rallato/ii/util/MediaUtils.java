/*
 * Static helpers for media and storage: directory paths that initDirectories moves into the cache,
 * image compression for outgoing messages, EXIF rotation, bitmap and text file writing, and date
 * formatting. compressImage and compressImageWithStats share one pipeline. It runs a bounds-only
 * decode, computeSampleSize for a coarse subsample, a full decode, computeScale for an exact fit,
 * readExifRotation with rotateBitmap, and finally a JPEG whose quality falls as the source file
 * grows. All state is static and shared by every caller, including the date formats.
 */
package cn.com.rallato.ii.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import cn.com.rallato.app.StoragePaths;
import cn.com.rallato.app.TimeHolder;
import cn.com.rallato.ii.message.MessageEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Silences lint's warning for SimpleDateFormat built without an explicit locale, as the three
 * zone-fixed formats are.
 */
@SuppressLint("SimpleDateFormat")
public class MediaUtils {

	/**
	 * Relative to the storage root; saveBitmapToSdcard prefixes imageDir with the external storage
	 * path.
	 */
	public static String rootDir = "/aii/";
	public static String imageDir = rootDir + "image/";
	/**
	 * These three stay null until initDirectories runs, and faceDir being null is its test for
	 * having run.
	 */
	public static String faceDir = null;
	public static String downloadDir = null;
	public static String typefaceDir = null;
	/**
	 * Defaults on external storage; initDirectories rebinds this and voiceDir to the cache
	 * directory, so compressToTempFile writes elsewhere after it runs.
	 */
	public static String messageDir = Environment
			.getExternalStorageDirectory().getPath() + "/aii/message/";

	public static String voiceDir = Environment.getExternalStorageDirectory()
			.getPath() + "/aii/voice/";
	/**
	 * The prefix isFileUrl checks for.
	 */
	public static String fileScheme = "file://";

	static SimpleDateFormat fileNameFormat = new SimpleDateFormat(
			"yyyy-MM-dd_HH:mm:ss", Locale.getDefault());
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	static SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());

	/**
	 * These three are pinned to one zone in the static block below, so their output ignores the
	 * device zone; the three formats above follow the device default.
	 */
	static SimpleDateFormat timezoneDateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	static SimpleDateFormat timezoneDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	static SimpleDateFormat timezoneMinuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	static {
		timezoneDateTimeFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		timezoneDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		timezoneMinuteFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	/**
	 * Scales the longer side against compareMaxWidth and the shorter against compareMaxHeight, so
	 * orientation does not matter. Example: 4000x3000 into 1080/720 gives min(720/3000, 1080/4000)
	 * = 0.24, so 960x720. Images already inside the bound keep scale 1.0.
	 */
	private static float computeScale(int width, int height, int compareMaxWidth, int compareMaxHeight) {
		// Equal sides count width as the shorter side, which makes no difference for a square.
		int tmpMaxSide = width > height ? width : height;
		int tmpMinSide = width > height ? height : width;

		float scale = 1.0f;
		// Example: 1920x1080 into 1080/720 exceeds both bounds; the ratios are 720/1080 = 0.667
		// and 1080/1920 = 0.5625, so scale 0.5625 gives 1080x607.
		if ((tmpMinSide > compareMaxHeight) || (tmpMaxSide > compareMaxWidth))
		{
			float scaleHeight = (float) compareMaxHeight / tmpMinSide;
			float scaleWidth = (float) compareMaxWidth / tmpMaxSide;

			scale = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;

		}
		return scale;
	}

	/**
	 * Returns a coarse decode factor from the bounds-only pass. Rounding can leave the result
	 * above the bound, so callers still apply computeScale afterwards. Example: 4000x3000 gives
	 * round(3000/720)=4 and round(4000/1080)=4, so it decodes to 1000x750, which scaling then
	 * brings to 960x720.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int reqMaxWidth, int reqMaxHeight) 
	{
		// outWidth and outHeight come from the bounds-only decode, so no pixels are needed yet.
		int tmpMinSide = options.outHeight > options.outWidth ? options.outWidth : options.outHeight;
		int tmpMaxSide = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;

		int inSampleSize = 1;

		// Rounding keeps small overshoots at full resolution: 1200x800 gives round(800/720) = 1
		// and round(1200/1080) = 1, so sample size 1 leaves all the shrinking to computeScale.
		if ((tmpMinSide > reqMaxHeight) || (tmpMaxSide > reqMaxWidth))
		{
			// Calculate ratios of height and width to requested height and
			// width
			int ratioMin = Math.round((float) tmpMinSide / reqMaxHeight);
			int ratioMax = Math.round((float) tmpMaxSide / reqMaxWidth);

			inSampleSize = ratioMin > ratioMax ? ratioMin : ratioMax;
		}

		return inSampleSize;
	}

	/**
	 * Returns only 0, 90, 180 or 270. An unreadable file, a missing tag and the mirrored
	 * orientations all give 0.
	 */
	public static int readExifRotation(File file) {
		int digree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			exif = null;
		}
		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			}
		}
		return digree;
	}

	/**
	 * For degrees above 0, the input is recycled once the rotated copy exists, so callers must use
	 * only the returned bitmap. Otherwise the same object comes back untouched.
	 */
	public static Bitmap rotateBitmap(int degress, Bitmap bm) {
		// Zero and negative degrees return the bitmap as given, unrotated.
		if (degress > 0) {
			Matrix m = new Matrix();
			m.setRotate(degress);
			Bitmap cut = null;
			// The true flag filters while transforming; for 90 or 270 degrees the copy's width and
			// height swap.
			cut = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
			if (cut != null) {
				bm.recycle();
			}
			// From here bm refers to the rotated copy, which the caller now owns.
			bm = cut;
		}
		return bm;
	}
	/**
	 * Zero or negative timestamps give an empty string.
	 */
	public static String formatDateTime(long timestamp) {
		String date = "";
		if (timestamp <= 0) {
			return date;
		}
		// Formats in the zone fixed on timezoneDateTimeFormat, not the device zone.
		date = timezoneDateTimeFormat.format(timestamp);
		return date;
	}
	
	/**
	 * The path is returned even if the file could not be opened. The quality argument has no
	 * effect on PNG.
	 */
	public static String saveBitmapToSdcard(Bitmap bitmap, String file) {
		String path = MediaUtils.getExternalStoragePath() + MediaUtils.imageDir
				+ file + ".png";
		File f = new File(path);
		FileOutputStream out = null;
		try {
			File p = new File(f.getParent());
			// Creates missing parent directories, so the image folder need not exist beforehand.
			if (!p.exists())
				p.mkdirs();
			out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (out != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			try {
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Reusing an index overwrites the same temp file, because compressImage deletes it first.
	 */
	public static String compressToTempFile(String path, int index) {
		// Example: index 2 writes messageDir + tem2.jpg, and messageDir depends on whether
		// initDirectories has run.
		return MediaUtils.compressImage(path, messageDir + "tem" + index + ".jpg");
	}
	
	public static String compressToTempFileWithStats(String path, int index, MessageEntity entity){
		return MediaUtils.compressImageWithStats(path,messageDir + "tem" + index + ".jpg", entity);
	}

	/**
	 * Returns null on any I/O failure, including a missing file.
	 */
	public static String readFileText(String fileName, Context cxt) {
		try {
			// Reads from the app's private files directory, so fileName is a plain name under it.
			FileInputStream fis = cxt.openFileInput(fileName);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			byte buf[] = new byte[1024];
			int len;
			while ((len = fis.read(buf)) != -1) {
				stream.write(buf, 0, len);
			}
			stream.close();
			fis.close();
			// Decodes with the platform default charset, which on Android is UTF-8 and so matches
			// writeFileText.
			return stream.toString();
		} catch (IOException e) {
			Log.i("UserUtils", e.getMessage());
			return null;
		}
	}


	/**
	 * Decodes srcPath at no more than 1080 on the long side and 720 on the short side, applies
	 * EXIF rotation and writes a JPEG to savePath. The path is returned even when an I/O error
	 * left the file empty.
	 */
	public static String compressImage(String srcPath, String savePath) {
		Bitmap bitmap = null;
		FileOutputStream fos;
		File newFile = new File(savePath);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Deleting and recreating means the output never keeps bytes from an earlier run at the
		// same path.
		if (newFile.exists()) {
			newFile.delete();
		}
		if (!newFile.exists()) {
			try {
				newFile.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		// Bounds-only pass: decodeFile returns null here and only fills outWidth and outHeight.
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(srcPath, options);

		try {
			FileInputStream fis = new FileInputStream(srcPath);
			// For a freshly opened file stream, available gives the byte count, which is used
			// below as the source size for the quality.
			int length = fis.available();
			fis.close();
			// Both options must be set before the second decode, which then reads pixels at
			// 1/inSampleSize of each side.
			options.inSampleSize = computeSampleSize(options, 1080, 720);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			// A file that is no image is a failed read, like the I/O errors below.
			if (bitmap == null) {
				throw new IOException("not an image: " + srcPath);
			}

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			float scale = computeScale(width, height, 1080, 720);
			// Sizes are truncated to int, so 607.5 becomes 607; a scale of 1.0 keeps the decoded
			// size.
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (width * scale),
					(int) (height * scale),
					true);

			// Rotation runs after scaling. Scaling compares long and short sides, so turning 90
			// degrees keeps the image inside the bound.
			int digree = readExifRotation(new File(srcPath));
			bitmap = rotateBitmap(digree, bitmap);

			fos = new FileOutputStream(newFile);

			// JPEG quality: 50 KB divided by the source size, clamped to [0.3, 1.0]
			float scaleLimit = (float) 50 * 1024 / length;
			scaleLimit = scaleLimit > 1.0f ? 1.0f : scaleLimit;
			if (scaleLimit < 0.3f) {
				scaleLimit = 0.3f;
			}
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			if (bitmap.compress(Bitmap.CompressFormat.JPEG,
					(int) (scaleLimit * 100f), fos)) {
				fos.flush();
			}
			fos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Frees the last bitmap the pipeline produced, whether or not the write succeeded.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return newFile.getPath();
	}


	/**
	 * Same steps as compressImage, but also stores the final width in entity.imageWidth and the
	 * height in entity.imageHeight. Both are reset to 0 on an I/O failure.
	 */
	public static String compressImageWithStats(String srcPath, String savePath, MessageEntity entity) {
		Bitmap bitmap = null;
		FileOutputStream fos;
		File newFile = new File(savePath);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		if (newFile.exists()) {
			newFile.delete();
		}
		if (!newFile.exists()) {
			try {
				newFile.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(srcPath, options);

		try {
			FileInputStream fis = new FileInputStream(srcPath);
			int length = fis.available();
			fis.close();
			options.inSampleSize = computeSampleSize(options, 1080, 720);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			// A file that is no image is a failed read, like the I/O errors below.
			if (bitmap == null) {
				throw new IOException("not an image: " + srcPath);
			}

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			float scale = computeScale(width, height, 1080, 720);
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (width * scale),
					(int) (height * scale),
					true);

			// Rotation comes after scaling, as in compressImage, so the stored sizes describe the
			// image as written.
			int digree = readExifRotation(new File(srcPath));
			bitmap = rotateBitmap(digree, bitmap);

			fos = new FileOutputStream(newFile);

			// JPEG quality: 50 KB divided by the source size, clamped to [0.3, 1.0]
			float scaleLimit = (float) 50 * 1024 / length;
			scaleLimit = scaleLimit > 1.0f ? 1.0f : scaleLimit;
			if (scaleLimit < 0.3f) {
				scaleLimit = 0.3f;
			}
			// Read after rotation, so a 960x720 result turned 90 degrees is stored as 720 wide and
			// 960 high.
			entity.imageWidth = bitmap.getWidth();
			entity.imageHeight = bitmap.getHeight();
			if (bitmap.compress(Bitmap.CompressFormat.JPEG,
					(int) (scaleLimit * 100f), fos)) {
				fos.flush();
			}
			fos.close();

		} catch (FileNotFoundException e) {
			entity.imageWidth = 0;
			entity.imageHeight = 0;
			e.printStackTrace();
		} catch (IOException e) {
			entity.imageWidth = 0;
			entity.imageHeight = 0;
			e.printStackTrace();
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return newFile.getPath();
	}
	

	/**
	 * convert date object to "1分钟前" if date < 60 second return 刚刚 if data <
	 * 60minute return ??分钟前 if data < 24 hour return 小时前, otherwise the
	 * date, without the year if it is the current one
	 * 
	 * @param putPrefix
	 *            unused
	 * @param date
	 *            the date to be converted
	 * @return a string present the relative time
	 */
	public static String formatRelativeTime(String putPrefix, Date date) {
		String time = "";
		if (date == null) {
			return time;
		}
		long dateT = date.getTime();
		// TimeHolder.timestamp is added as an offset to the device clock before comparing.
		Date now = new Date(System.currentTimeMillis()
				+ TimeHolder.timestamp);
		// Integer division truncates: a 119999 ms gap gives sec 119 and min 1.
		long sec = (now.getTime() - dateT) / 1000;
		long min = Math.abs(sec / 60);
		long hour = Math.abs(min / 60);

		// A date in the future gives a negative sec and also lands here.
		if (sec < 60) {
			time = "刚刚";
		} else if (min < 60) {
			time = min + "分钟前";
		} else if (hour < 24) {
			// Example: 5400 seconds gives min 90, which is past the minute branch, and hour 1, so
			// the hour count 1 is shown with its suffix.
			time = hour + "小时前";
		} else {
			// A gap of 24 hours or more lands here; unlike formatDateTime, this uses the device
			// zone.
			time = dateOnlyFormat.format(date);
			// Compares calendar years in the device zone, taken from the date and from the
			// offset-adjusted now.
			if ((date.getYear()) == now.getYear()) {
				// Drops the first five characters, the year and its dash, leaving MM-dd.
				time = time.substring(5, time.length());
			}
		}
		
		return time;
	}

	public final static void initDirectories(Context context) {
		// faceDir stays null until this runs, so the block runs once per process. It replaces the
		// external-storage defaults of messageDir and voiceDir with cache-directory paths.
		if (faceDir == null) {
			String cachePath = MediaUtils
					.getCacheDirectory(context).getAbsolutePath();
			// Each path ends with a slash so callers can append file names directly.
			messageDir = cachePath + "/msg/";
			voiceDir = cachePath + "/midea/";
			faceDir = cachePath + "/face/";
			downloadDir = cachePath + "/download/";
			typefaceDir = cachePath + "/typeface/";
			File dir = new File(messageDir);
			// mkdir creates only the last level, so the cache directory itself must already exist.
			dir.mkdir();
			dir = new File(voiceDir);
			dir.mkdir();
			dir = new File(faceDir);
			dir.mkdir();
			dir = new File(downloadDir);
			dir.mkdir();
			dir = new File(typefaceDir);
			dir.mkdir();
			// mkdirs here creates every missing level, unlike the mkdir calls above.
			new File(StoragePaths.iiVideoDir).mkdirs();
		}
	}

	public static void writeFileText(String fileName, String value,
			Context context) {

		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any existing content. The text is written as UTF-8.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(value.getBytes("utf-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmapToDir(final String path, String fileName,
			final Bitmap bitmap) {
		try {
			// path is joined without a separator, so it must end with one: dir/ and a.png give
			// dir/a.png.
			File saveFile = new File(path + fileName);
			File dirFile = new File(path);
			if (!dirFile.isDirectory()) {
				dirFile.mkdirs();
			}
			if (!saveFile.isFile()) {
				saveFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(saveFile);
			// Written as lossless PNG; any exception, including a failed write, is only printed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Check if external storage is removable. Where
	 * {@link ScreenUtils#isLegacyDevice()} is false, checks instead whether
	 * the external storage has been removed.
	 */
	public static boolean isStorageRemovable() {
		// Which check applies depends on ScreenUtils.isLegacyDevice; either way, the answer feeds
		// getCacheDirectory.
		if (ScreenUtils.isLegacyDevice()) {
			return Environment.isExternalStorageRemovable();
		} else {
			return Environment.MEDIA_REMOVED.equals(Environment
					.getExternalStorageState());
		}
	}

	public static boolean isFileUrl(String avatarUrl) {
		// Null or empty gives false without calling startsWith.
		return !TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith(fileScheme);
	}

	/**
	 * External cache is used only when storage is mounted and isStorageRemovable is false.
	 * Otherwise the internal cache is used.
	 */
	public static File getCacheDirectory(Context context) {
		File appCacheDir = null;
		// mounted is the value of Environment.MEDIA_MOUNTED; both conditions must hold for the
		// external cache to be used.
		if ("mounted".equals(Environment.getExternalStorageState())
				&& !MediaUtils.isStorageRemovable()) {
			appCacheDir = context.getExternalCacheDir();
		} else {
			appCacheDir = context.getCacheDir();
		}
		return appCacheDir;
	}

	public static String getExternalStoragePath() {
		// Stays empty if the lookup throws, so saveBitmapToSdcard then builds its path from the
		// filesystem root.
		String pathName = "";
		try {
			pathName = Environment.getExternalStorageDirectory().getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pathName;
	}

	/**
	 * Strings that do not match yyyy-MM-dd HH:mm:ss give an empty result.
	 */
	public static String formatRelativeTimeFromString(String putPrefix,
			String date) {

		if (TextUtils.isEmpty(date)) {
			return "";
		}
		Date d = null;
		try {
			// parse(String) reads from the start and ignores text after a match, so extra
			// characters after the seconds still give a date.
			d = dateTimeFormat.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (d != null) {
			return formatRelativeTime(putPrefix, d);
		}
		return "";
	}

	public static File getThemeDir(Context context) {
		// Only builds the File; the .theme directory is not created here.
		return new File(getCacheDirectory(context), ".theme");
	}

	/**
	 * The name contains colons from the HH:mm:ss pattern.
	 */
	public static String getFileTimestamp() {
		// Uses the device clock and zone, without the TimeHolder offset.
		return fileNameFormat.format(System.currentTimeMillis()).toString();
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is examined.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null if context is null or baseDir cannot be created. Copy failures do not stop the
	 * loop.
	 */
	public static File initMediaDir(Context context, File baseDir) {
		if (context == null)
			return null;
		
        if (!baseDir.exists()) {
        	// mkdirs creates all missing levels; if that fails, nothing is copied.
        	if (!baseDir.mkdirs()) {
        		return null;
        	}
        }
        
        // "wm.png" contains "." and is copied as a file; "music" and "video" are copied as
        // directory trees.
        String[] assetNames = {"music", "video", "wm.png"};
        // This method copies every asset on each call without checking the targets first.
        for (String name : assetNames) {
        	File target = new File(baseDir, name);
        	AssetCopier.copyAssets(context, name, target.getAbsolutePath());
        }
        
        File videoDir = new File(baseDir, "video");
        // The video directory is returned only when FileUtils.isFileUsable accepts it, otherwise
        // null.
        return FileUtils.isFileUsable(videoDir) ? videoDir : null;
	}
}
