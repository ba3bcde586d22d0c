/*
 * Draws a seek bar's ticks as a dot and a text label per tick. A thick line runs from the first
 * tick to a selected tick and a thin line from there to the last tick. With no ticks, it draws one
 * thin line across the bounds. Every part uses the one color given. The vertical center comes from
 * half the intrinsic height, not the bounds.
 */
package cn.com.rallato.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.List;

public class TickMarkDrawable extends Drawable
{
	private float padding;

	private Paint normalPaint;
	private Paint boldPaint;

	private Paint basePaint;
	private Paint dotPaint;

	private float trackHeight;

	private float dotRadius;

	private Paint selectedLinePaint;

	private int textHeight;

	private boolean labelsAbove;

	private List ticks;

	private int textSize;

	private final ComboSeekBar seekBar;

	private final Drawable background;

	public TickMarkDrawable(Drawable background, ComboSeekBar seekBar, float trackHeight, List ticks, int color,
			int textSize, boolean labelsAbove)
	{
		this.labelsAbove = labelsAbove;
		this.seekBar = seekBar;
		this.background = background;
		this.ticks = ticks;
		this.textSize = textSize;

		normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		normalPaint.setColor(color);
		normalPaint.setAlpha(255);

		boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
		boldPaint.setColor(color);
		boldPaint.setAlpha(255);

		this.trackHeight = trackHeight;

		basePaint = new Paint();
		basePaint.setColor(color);
		basePaint.setStrokeWidth(toPx(1));

		selectedLinePaint = new Paint();
		selectedLinePaint.setColor(color);
		selectedLinePaint.setStrokeWidth(toPx(3));

		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setColor(color);

		// calculate text height

		Rect textBounds = new Rect();

		// textHeight is measured from an "M" at twice the text size, so it is roughly twice a
		// label's cap height. Both text paints are then set back to textSize for drawing.
		boldPaint.setTextSize(this.textSize * 2);
		boldPaint.getTextBounds("M", 0, 1, textBounds);

		normalPaint.setTextSize(this.textSize);
		boldPaint.setTextSize(this.textSize);

		textHeight = textBounds.height();
		dotRadius = toPx(5);
		padding = toPx(3);
	}

	private float toPx(int dp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, seekBar.getContext().getResources()
				.getDisplayMetrics());
	}

	/**
	 * 
	 * @param distanceFromBaseline
	 *            x position of the tick
	 * @param y
	 *            is at the middle of the track
	 */
	private void drawLabel(Canvas canvas, Tick tick, float distanceFromBaseline, float y)
	{

		Rect textBounds = new Rect();

		boldPaint.getTextBounds(tick.label, 0, tick.label.length(), textBounds);

		float xOfText;

		// The last label is right-aligned to the bounds, the first sits at x 0, and the others are
		// centered on the tick's x. With a single tick, the last-tick branch wins.
		if (tick.index == ticks.size() - 1) {
			xOfText = getBounds().width() - textBounds.width();
		}
		else if (tick.index == 0) {
			xOfText = 0;
		}
		else {
			xOfText = distanceFromBaseline - textBounds.width() / 2;
		}

		float yOfText;
		if (labelsAbove) {

			// text bottom is tick bottom
			if (tick.index % 2 == 0) {
				yOfText = y - padding - dotRadius;
			}
			else {
				yOfText = y + textHeight;
			}
		}
		else {
			// The baseline sits 2*dotRadius minus padding above the center; with 5dp and 3dp that
			// is 7dp.
			yOfText = y - dotRadius * 2 + padding;

		}
		if (tick.selected) {
			canvas.drawText(tick.label, xOfText, yOfText, boldPaint);
		}
		else {
			canvas.drawText(tick.label, xOfText, yOfText, normalPaint);
		}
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
		int lineMiddleYPosition = getIntrinsicHeight() / 2;

		if (ticks.size() == 0) {
			canvas.drawLine(0, lineMiddleYPosition, getBounds().right, lineMiddleYPosition, basePaint);
		}
		else
			for (Tick tick : (List<Tick>) ticks) {
				drawLabel(canvas, tick, tick.x, lineMiddleYPosition);
				// Only a selected tick draws the two track segments, so with none selected no
				// track line appears. Each dot is drawn after its tick's lines.
				if (tick.selected) {
					canvas.drawLine(((Tick) ticks.get(0)).x, lineMiddleYPosition, tick.x, lineMiddleYPosition,
							selectedLinePaint);
					canvas.drawLine(tick.x, lineMiddleYPosition, ((Tick) ticks.get(ticks.size() - 1)).x,
							lineMiddleYPosition, basePaint);
				}

				canvas.drawCircle(tick.x, lineMiddleYPosition, dotRadius, dotPaint);
			}
	}

	@Override
	public final int getIntrinsicHeight()
	{

		if (labelsAbove) {
			// Two text heights leave room for labels on both sides of the track in the alternating
			// layout.
			return (int) (selectedLinePaint.getStrokeWidth() + dotRadius + textHeight * 2 + padding);
		}
		return (int) (trackHeight + padding + textHeight + dotRadius);
	}

	@Override
	protected final void onBoundsChange(Rect bounds)
	{
		// Only the background's bounds follow this drawable; draw never paints it.
		background.setBounds(bounds);
	}
}
