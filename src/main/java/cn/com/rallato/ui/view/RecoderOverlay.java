/*
 * Draws a rule-of-thirds grid: two horizontal and two vertical lines dividing the view into nine
 * equal cells. Line width and colour come from optional XML attributes, defaulting to 1px and
 * opaque green, and are applied to a single paint at construction.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.rallato.app.R;

public class RecoderOverlay extends View {

	private Paint paint;

	/**
	 * The defaults stay in effect when the view is created from code without attributes.
	 */
	private int lineWidth = 1;
	private int lineColor = 0xFF00FF00;

	public RecoderOverlay(Context context) {
		super(context);
		this.initAttrs(context, null);
	}

	public RecoderOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAttrs(context, attrs);
	}

	public RecoderOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs(context, attrs);
	}

	void initAttrs(Context context, AttributeSet attrs) {
		paint = new Paint();
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.RecoderOverlay, 0, 0);

			lineWidth = ta.getDimensionPixelSize(
					R.styleable.RecoderOverlay_recoderOverlayLineWidth, 1);
			lineColor = ta.getColor(
					R.styleable.RecoderOverlay_recoderOverlayLineColor,
					0xFF00FF00);

			ta.recycle();
		}
		paint.setColor(lineColor);// 设置颜色
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();// 取得组件的高度
		int w = getWidth();// 取得组件的宽度

		// Integer division places the lines at floored thirds; a height of 100 puts them at y 33
		// and 66.
		canvas.drawLine(0, h / 3, w, h / 3, paint);// 横线
		canvas.drawLine(0, h * 2 / 3, w, h * 2 / 3, paint);// 横线

		canvas.drawLine(w / 3, 0, w / 3, h, paint);// 竖线
		canvas.drawLine(w * 2 / 3, 0, w * 2 / 3, h, paint);// 竖线
	}
}
