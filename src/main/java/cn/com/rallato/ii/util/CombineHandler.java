/*
 * Collects the bitmaps posted by the load tasks of one merge on the main looper, then merges and
 * uploads them. Each message 10 fills the slot named by arg1. Once as many messages as list
 * entries have arrived, ImageUtils.mergeBitmaps saves the combined image named after savePath and
 * ImageUploader.uploadImage sends it with the callbacks.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.rallato.ii.callback.ProgressCallback;
import cn.com.rallato.ii.message.ImageUploader;
import cn.com.rallato.request.RequestCallback;

import java.util.List;

class CombineHandler extends Handler {
	private final Bitmap[] bitmaps;
	private final List list;
	private final String savePath;
	private final Context context;
	private final ProgressCallback callback;
	private final RequestCallback listener;
	/**
	 * How many elements of this merge have reported; each merge has its own handler.
	 */
	private int completedCount = 0;

	CombineHandler(Looper mainLooper, Bitmap[] bitmaps, List list, String savePath, Context context, ProgressCallback callback, RequestCallback listener) {
		super(mainLooper);
		this.bitmaps = bitmaps;
		this.list = list;
		this.savePath = savePath;
		this.context = context;
		this.callback = callback;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			bitmaps[msg.arg1] = (Bitmap) msg.obj;
			// Every message is handled on the looper's one thread, so this count needs no locking.
			completedCount++;

			if (completedCount == list.size()) {
				ImageUploader.uploadImage(ImageUtils.mergeBitmaps(bitmaps, savePath, context), -1, callback, listener);
			}
			break;
		}
		super.handleMessage(msg);
	}

}
