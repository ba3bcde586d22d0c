/*
 * Builds a group avatar from keyword entries and provides download and save helpers.
 * loadMergedImage starts one BitmapLoadTask per entry on a new thread pool, all reporting to a
 * CombineHandler on the main looper. That handler calls mergeBitmaps once every slot has reported,
 * and mergeBitmaps draws the bitmaps onto one canvas through AvatarComposer and writes it with
 * saveBitmap.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.callback.ProgressCallback;
import cn.com.rallato.groupavatar.AvatarComposer;
import cn.com.rallato.groupavatar.AvatarLayout;
import cn.com.rallato.request.RequestCallback;

import com.lidroid.xutils.BitmapUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageUtils {

	private static int defaultCount = 2;

	public static int getMaxCount() {
		return AvatarLayout.getMaxCount();
	}

	@SuppressWarnings("unchecked")
	public static void loadMergedImage(final String currentGroupId, final Context context, final List list, final ProgressCallback callback, final RequestCallback listener) {

		// An empty list completes at once with null and starts no work.
		if (list.size() == 0) {
			listener.onComplete(null);
		} else {
			BitmapUtils bitmapUtils = ImageLoaderHolder.getBitmapUtils(context.getApplicationContext());
			final Bitmap[] bitmaps = new Bitmap[list.size()];

			// currentGroupId travels on as the file name of the merged image.
			Handler handler = new CombineHandler(context.getMainLooper(), bitmaps, list, currentGroupId, context, callback, listener);

			ExecutorService pool = Executors.newCachedThreadPool();
			for (int i = 0; i < list.size(); i++) {
				// Every entry must be a StringBuilder; each task finds its own index by identity,
				// so results may arrive in any order.
				StringBuilder sb = (StringBuilder) list.get(i);
				pool.execute(new BitmapLoadTask(list, sb, bitmapUtils, context, handler));
			}
		}
	}

	public static Bitmap downloadBitmap(String url) {

		InputStream in = null;
		OutputStream out = null;
		Bitmap bitmap = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 1024);
			copyStream(in, out);
			out.flush();
			final byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Writes faceDir + name + ".png", replacing an existing file. Returns the path on success and
	 * "" on any failure.
	 */
	public static String saveBitmap(Bitmap finalBitmap, String name, Context context) {
		File file = new File(MediaUtils.faceDir + name + ".png");
		try {
			if (!file.exists()) {
				// createNewFile throws when the parent directory is missing, which ends in the
				// empty-string result.
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// PNG is lossless, so the quality argument 100 does not change the output.
		finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getPath();

	}

	/**
	 * The first bitmap sets the canvas size, and a null first bitmap gives null. The output bitmap
	 * and bitmaps[0] are both recycled after saving.
	 */
	public static String mergeBitmaps(Bitmap[] bitmaps, String name, Context context) {
		if (bitmaps.length < 1 && bitmaps.length > getMaxCount())
			return null;

		Bitmap bitmap = bitmaps[0];
		if (bitmap == null) {
			return null;

		}

		int ava_height = 0;
		int ava_width = 0;

		ava_width = bitmap.getWidth();
		ava_height = bitmap.getHeight();

		// 创建一个空白的Bitmap用于绘制head
		Bitmap outputBitmap = Bitmap.createBitmap(ava_width, ava_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);

		// 绘制背景颜色
		canvas.drawColor(context.getResources().getColor(R.color.bg_head));

		// 在画布上绘制各个头像
		List<Bitmap> bitmapList = Arrays.asList(bitmaps);
		// The shorter side of the first bitmap is passed as the drawing size; Arrays.asList wraps
		// the array without copying, so null slots stay in the list.
		AvatarComposer.drawAvatars(canvas, Math.min(ava_height, ava_width), bitmapList);

		String path = saveBitmap(outputBitmap, name, context);

		outputBitmap.recycle();
		bitmap.recycle();

		return path;
	}

	/**
	 * Neither stream is flushed or closed here, so callers must do that.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bs = new byte[1024];
		int count = 0;
		while ((count = is.read(bs)) != -1) {
			os.write(bs, 0, count);
		}
	}
}
