/*
 * Draws a filled, anti-aliased circle with a 15dp radius in a caller-chosen color at fixed partial
 * opacity. Its intrinsic width and height are both the diameter, so intrinsic sizing gives a 30dp
 * square.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class CircleDrawable extends Drawable
{
	private Context context;

	private float radius;

	private Paint paint;

	public float getRadius()
	{
		return radius;
	}

	public CircleDrawable(Context context, int color)
	{
		this.context = context;
		// toPx reads the display metrics through context, so context must be assigned before this
		// call.
		radius = toPx(15);

		setColor(color);
	}

	private float toPx(int dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public void setColor(int color)
	{

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Keeps the low 24 RGB bits and puts 0xA0 in the alpha byte, so any alpha in the given
		// color is dropped.
		paint.setColor((color & 0xffffff) + 0xa0000000);
		invalidateSelf();

	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
	}

	@Override
	public final int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected final boolean onStateChange(int[] state)
	{
		invalidateSelf();
		return false;
	}

	@Override
	public final boolean isStateful()
	{
		return true;
	}

	@Override
	public final void draw(Canvas canvas)
	{
		int lineMiddleYPosition = getBounds().centerY();

		// The circle's center sits one radius to the right of the bounds center, at the bounds'
		// vertical center.
		canvas.drawCircle(getBounds().centerX() + radius, lineMiddleYPosition, radius, paint);
	}

	@Override
	public int getIntrinsicHeight()
	{
		return (int) (radius * 2.0f);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return (int) (radius * 2.0f);
	}
}
