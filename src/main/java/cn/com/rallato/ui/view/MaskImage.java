/*
 * Each draw clips to the largest circle centred in the view and lets ImageView draw the image
 * inside it. It then restores the canvas and, unless the colour is transparent, strokes the ring
 * unclipped.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An avatar image clipped to a circle. setDefaultColor draws a ring of that colour round it, as
 * while the face clip plays over it; reset takes the ring away.
 */
public class MaskImage extends ImageView {

	private final Path circle = new Path();
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int defaultColor = Color.TRANSPARENT;

	public MaskImage(Context context) {
		super(context);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public MaskImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void setDefaultColor(int color) {
		defaultColor = color;
		invalidate();
	}

	public void reset() {
		setDefaultColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
		if (defaultColor != Color.TRANSPARENT) {
			ringPaint.setColor(defaultColor);
			ringPaint.setStrokeWidth(radius / 12);
			// The stroke is a twelfth of the radius and its centre line sits a twenty-fourth
			// inside the edge, so the ring fills the rim exactly: at radius 48 the stroke is 4,
			// centred at 46, spanning 44 to 48.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - radius / 24, ringPaint);
		}
	}
}
