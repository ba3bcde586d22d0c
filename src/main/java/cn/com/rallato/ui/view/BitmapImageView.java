package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BitmapImageView extends ImageView {

	private String imagePath;
	private Bitmap bitmap;

	public BitmapImageView(Context context) {
		super(context);
	}

	public BitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BitmapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void recycleBitmap() {
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching recycles the bitmap, so reattaching decodes the last successfully shown file
		// again.
		if (!TextUtils.isEmpty(imagePath)) {
			setImagePath(imagePath);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		recycleBitmap();
	}

	/**
	 * Recycles the previous bitmap, and takes it off the view, before decoding. imagePath changes
	 * only on a successful decode, so a failed or empty path keeps the previous path for the next
	 * reattach.
	 */
	public void setImagePath(String path) {
		recycleBitmap();
		setImageBitmap(null);
		if (!TextUtils.isEmpty(path)) {
			try {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null && !bitmap.isRecycled()) {
					this.imagePath = path;
					setImageBitmap(bitmap);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
