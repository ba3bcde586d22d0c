/*
 * Tells drags from taps by the system touch slop. Each touch starts a new subpath at the down
 * point. Once the finger has moved past the slop, the move points extend that subpath and the
 * layer counts as holding content. A touch that never passed the slop is replayed, down then up,
 * on the nearest shown sibling beneath in drawing order that contains the point.
 */
package cn.com.rallato.ii.view.paintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The graffiti layer over the camera: a finger that moves draws strokes, which stay until clear;
 * a tap goes on to the views beneath, as if the layer were not there.
 */
public class PaintTypefaceView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path strokes = new Path();
	private boolean content;
	private boolean drawing;
	private MotionEvent down;

	public PaintTypefaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public boolean hasContent() {
		return content;
	}

	public void clear() {
		strokes.reset();
		content = false;
		invalidate();
	}

	/** Sizes the layer to the camera area it lies over. */
	public void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is copied because the system reuses event objects after dispatch, and
			// the copy is needed later for the slop test and for the replay.
			down = MotionEvent.obtain(event);
			drawing = false;
			strokes.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// This is the straight-line distance from the down point; the flag latches, so once
			// past the slop the rest of the touch draws even if the finger comes back.
			drawing |= Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) > slop;
			if (drawing) {
				strokes.lineTo(event.getX(), event.getY());
				content = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!drawing) {
				passOn(down);
				passOn(event);
			}
			break;
		}
		return true;
	}

	/** Hands a tap's event to the sibling beneath this layer that it falls on. */
	private void passOn(MotionEvent event) {
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = parent.indexOfChild(this) - 1; i >= 0; i--) {
			View below = parent.getChildAt(i);
			// Converts from this view's coordinates to the sibling's: a tap at x 150, with this
			// layer at left 0 and the sibling at left 100, lands at x 50.
			float x = event.getX() + getLeft() - below.getLeft(), y = event.getY() + getTop() - below.getTop();
			if (below.isShown() && x >= 0 && y >= 0 && x < below.getWidth() && y < below.getHeight()) {
				MotionEvent moved = MotionEvent.obtain(event);
				moved.setLocation(x, y);
				below.dispatchTouchEvent(moved);
				moved.recycle();
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(strokes, paint);
	}
}
