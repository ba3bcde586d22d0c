/*
 * Clips whatever its children draw to a circle. setRadius paints an opaque circle into a bitmap
 * the size of the view, and dispatchDraw composites that bitmap over the children with DST_IN, so
 * only pixels under the circle stay visible. Until setRadius is called, children draw unclipped.
 */
package cn.com.rallato.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EyeView extends FrameLayout {

	// 用于绘制遮罩的画笔
	private Paint mMaskPaint;

	// 当前用以裁剪EyeView的bitmap
	private Bitmap mMaskBitmap;

	public EyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EyeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		setDrawingCacheEnabled(true);

		// 当Android版本不低于11时，使用软件图层（取消硬件加速）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		// 设置抗锯齿
		mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/*
	 * 重写此方法，是为了在子view绘制完以后再用遮罩bitmap裁剪
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMaskBitmap != null) {
			// 设置DST_IN
			mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// 绘制遮罩bitmap
			canvas.drawBitmap(mMaskBitmap, 0, 0, mMaskPaint);
			// 取消设置
			mMaskPaint.setXfermode(null);
		}
	}

	/**
	 * 创建并绘制圆形遮罩bitmap
	 * 
	 * @param radius 圆的半径
	 */
	public void setRadius(int radius) {
		// Recycling the previous mask frees its pixel memory before a new mask is allocated on
		// each call.
		if (mMaskBitmap != null && !mMaskBitmap.isRecycled()) {
			mMaskBitmap.recycle();
		}
		// Needs the view to be laid out, because Bitmap.createBitmap throws
		// IllegalArgumentException when the width or height is zero.
		mMaskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mMaskCanvas = new Canvas(mMaskBitmap);
		// The circle is centred in the view, so a 200 by 100 view with radius 40 keeps a disc
		// centred at (100, 50). The paint carries no xfermode here because dispatchDraw clears it
		// after use.
		mMaskCanvas.drawCircle(getWidth()/2f, getHeight()/2f, radius, mMaskPaint);
		invalidate();
	}
}
