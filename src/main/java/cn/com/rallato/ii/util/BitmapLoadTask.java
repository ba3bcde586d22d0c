/*
 * Fetches one thumbnail for one keyword entry and reports it to a Handler. It takes the first
 * piece of the keyword text and reads the image from the BitmapUtils disk cache or downloads it.
 * It falls back to the launcher icon and posts message 10 with the bitmap and the entry's list
 * index.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.rallato.app.R;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.List;

class BitmapLoadTask implements Runnable {
	private final List keywords;
	private final StringBuilder keywordBuilder;
	private final BitmapUtils bitmapUtils;
	private final Context context;
	private final Handler handler;

	BitmapLoadTask(List keywords, StringBuilder keywordBuilder, BitmapUtils bitmapUtils, Context context, Handler handler) {
		this.keywords = keywords;
		this.keywordBuilder = keywordBuilder;
		this.bitmapUtils = bitmapUtils;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		// StringBuilder keeps Object's equals, so indexOf finds this exact builder; the index
		// tells the receiver which slot to fill.
		int id = keywords.indexOf(keywordBuilder);
		boolean isEmpty = TextUtils.isEmpty(keywordBuilder);
		if (!isEmpty) {
			String key = keywordBuilder.toString();

			String[] ary = StringUtils.splitList(key);
			if (ary.length > 0) {
				key = ary[0];
			}

			String imageUrl = StringUtils.buildThumbUrl("http://img.example:80/", key);
			File cachedFile = bitmapUtils.getBitmapFileFromDiskCache(imageUrl);
			if (cachedFile != null) {
				bitmap = BitmapFactory.decodeFile(cachedFile.getPath());
			} else {
				bitmap = ImageUtils.downloadBitmap(imageUrl);
			}
		}

		// 如果无效产生默认图片
		if (bitmap == null) {
			// An empty keyword, a failed download or an undecodable cached file all end here, so
			// the message carries this icon rather than null.
			BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
			bitmap = drawable.getBitmap();
		}
		Message msg = handler.obtainMessage(10);
		msg.obj = bitmap;
		msg.arg1 = id;
		handler.sendMessage(msg);
	}
}
