/*
 * Draws a circular progress indicator: a filled background circle and a filled pie slice that
 * starts at the top and sweeps clockwise in proportion to progress/max. onSizeChanged keeps bounds
 * equal to the view, and setProgress caps the value at max and redraws. onDraw does not call
 * super, so the ImageView's own drawable is not drawn.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.com.rallato.app.R;

public class RoundProgress extends ImageView {
	Paint progressPaint;
	Paint backgroundPaint;
	RectF bounds;
	int progress = 0;
	int max = 100;

	public RoundProgress(Context context) {
		super(context);
		this.initPaints();
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaints();
	}

	public RoundProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initPaints();
	}

	private void initPaints() {
		this.progressPaint = new Paint();
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setAntiAlias(true);
		this.backgroundPaint.setColor(this.getResources().getColor(R.color.record_bg_progress));
		this.backgroundPaint.setStyle(Paint.Style.FILL);

		this.progressPaint.setColor(this.getResources().getColor(R.color.record_progress));
		this.progressPaint.setAntiAlias(true);
		this.progressPaint.setStyle(Paint.Style.FILL);

		this.bounds = new RectF();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawCircle(this.bounds.centerX(), this.bounds.centerY(), this.getWidth() / 2, this.backgroundPaint);

		// Below 3, the slice is only a few degrees wide (progress 2 of 100 is 7°), so a line from
		// the centre to the top marks the start.
		if (this.progress < 3) {
			canvas.drawLine(this.bounds.width() / 2, this.bounds.height() / 2, this.bounds.width() / 2, 0, this.progressPaint);
		}
		// Integer arithmetic: progress 25 of max 100 gives a 90° sweep, and the start angle -90 is
		// the top of the circle.
		canvas.drawArc(this.bounds, -90, 360 * this.progress / this.max, true, this.progressPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.bounds.left = 0;
		this.bounds.top = 0;
		this.bounds.right = w;
		this.bounds.bottom = h;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		// Values above max are stored as max; with max 100, setProgress(130) draws a full circle.
		if (progress > this.max) {
			this.progress = this.max;
		}
		this.invalidate();
	}

}
