/*
 * Decodes image files into bitmaps shrunk to fit requested limits, reads video durations and
 * builds fixed-size video thumbnails. decodeSampledFile first reads only the image bounds and
 * passes them to calculateSampleSize. That method asks computeInitialSampleSize for a raw factor,
 * rounds it, and the file is then decoded at that factor.
 */
package cn.com.rallato.ii.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;

public class BitmapDecoder {
	/**
	 * Created on the first getVideoDuration call and reused by every later call.
	 */
	private static MediaMetadataRetriever retriever;

	public static float getVideoDuration(String videoPath) {
		if (retriever == null)
			retriever = new MediaMetadataRetriever();

		// Returned when the source or its metadata can't be read; otherwise the parsed value is
		// the metadata duration in milliseconds.
		float duration = 3.5f;
		try {
			retriever.setDataSource(videoPath);
			duration = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;

	}

	/**
	 * 计算图片缩放倍数
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int size = computeInitialSampleSize(options, reqWidth, reqHeight);

		// Example: a raw size of 5 doubles through 1, 2, 4, 8 and gives 8; a raw size of 9 gives
		// (9 + 7) / 8 * 8 = 16.
		int powerOf2 = 1;
		// Round up to a power of 2 when small, otherwise to a multiple of 8
		if (size <= 8) {
			while (powerOf2 < size) {
				powerOf2 = powerOf2 << 1;
			}
			size = powerOf2;
		} else {
			size = (size + 7) / 8 * 8;
		}
		return size;
	}

	/**
	 * 
	 * @param path
	 *            待解码图片路径
	 * @param maxWidth
	 *            目标宽度，non-positive value for unlimited
	 * @param maxHeight
	 *            目标高度，non-positive value for unlimited
	 * @return
	 */
	public static Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(path))
			return null;
		boolean needScale = false;
		int sampleSize = -1;
		// Scaling happens only when both limits are positive; otherwise options stays null and the
		// file decodes at full size.
		if (maxWidth > 0 && maxHeight > 0) {
			needScale = true;
		}
		BitmapFactory.Options options = null;
		if (needScale) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// The smaller limit serves as minimum side and the area as pixel budget. For a
			// 4000x3000 file with limits 800x600: side 600 and budget 480000 give a raw factor of
			// 5, rounded to 8, which decodes to 500x375.
			sampleSize = BitmapDecoder.calculateSampleSize(options, Math.min(maxWidth, maxHeight), maxWidth * maxHeight);
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 
	 * @param options
	 *            - BitmapFactory.decodeFile 生成
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return The sample size
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// A value of -1 turns a bound off: no pixel budget gives a lower bound of 1, no side limit
		// an upper bound of 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength != -1) {
			return upperBound;
		}
		return lowerBound;
	}

	public static Bitmap createVideoThumbnail(String filePath, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
		// The MINI_KIND frame is scaled and centre-cropped to exactly width by height, and the
		// intermediate frame is recycled.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

}
