/*
 * Shows an image decoded from a file path, or plays a list of frames whose timing is driven by
 * FrameAnimationHandler through message 0. The playing flag, frames, currentFrame and frameTime
 * are the state shared with that handler. Each start clears pending message 0 before queuing one.
 * stop, showImage with stopFrames, and detaching from the window all remove it.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class FramesImageView extends ImageView {
	boolean playing = false;
	ArrayList frames;
	int currentFrame = 0;
	protected long frameTime;
	BitmapUtils imageLoader;

	Handler frameHandler = new FrameAnimationHandler(this);

	public FramesImageView(Context context) {
		super(context);
	}

	public FramesImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FramesImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void showImage(String path, boolean stopFrames) {
		if (stopFrames) {
			playing = false;
			// 停止动态
			frameHandler.removeMessages(0);
		}

		// 显示在当前页面
		if (!TextUtils.isEmpty(path)) {
			// A null or empty path does nothing. A file that fails to decode leaves the current
			// image, and out-of-memory errors and other exceptions are printed and swallowed.
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						setImageBitmap(bitmap);
					}
				}

			} catch (OutOfMemoryError E) {
				E.printStackTrace();
			} catch (Exception E) {
				E.printStackTrace();
			}
		}
	}

	public void stop() {
		playing = false;
		frameHandler.removeMessages(0);
	}

	public void setFrames(ArrayList frames, long pframeTime) {
		// A null or empty list keeps the previous frames and playing state, but currentFrame and
		// frameTime are still reset.
		if (frames != null && frames.size() > 0) {
			frameHandler.removeMessages(0);
			this.frames = frames;
			playing = true;
			frameHandler.sendEmptyMessage(0);
		}
		this.currentFrame = 0;
		this.frameTime = pframeTime;
	}

	public void play() {
		// Frames must already be set; an empty list throws RuntimeException.
		if (this.frames.size() > 0) {
			frameHandler.removeMessages(0);
			currentFrame = 0;
			playing = true;
			frameHandler.sendEmptyMessage(0);
		} else
			throw new RuntimeException("no imgs found to display");

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		playing = false;
		frameHandler.removeMessages(0);
	}

	public void setFrameTime(long frameTime) {
		this.frameTime = frameTime;
	}

	public void setImagePath(String url) {
		// Stops any frame playback before showing the single image.
		showImage(url, true);
	}

	public void setImgLoder(BitmapUtils loader) {
		this.imageLoader = loader;
	}
}
