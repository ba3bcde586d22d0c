/*
 * Treats its last child as a sliding content panel. On each size change it places the panel's top
 * at `backRatio` of the height and attaches a `DrawerTouchHandler` to the handle view. The layout
 * override keeps the panel's current top through relayouts, so a dragged position is not snapped
 * back. The handle must be set before the first size change for touches to work.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingDrawer extends FrameLayout {
	int slideTop;
	View contentView;
	private View handleView;
	int dragThreshold;
	boolean dragging;
	SlidePosition position;

	int topOffset;
	int middleOffset;
	int bottomOffset;
	DrawerListener changeListener;
	DrawerTouchHandler touchListener;
	int startOffset = 0;
	int maxDuration = 600;
	/** A settle of exactly this length goes straight, with no overshoot. */
	int defaultDuration = 300;

	/**
	 * Fraction of the height where the panel starts; for example, 0.6 of 1000 px puts its top at
	 * 600.
	 */
	float backRatio = 0.6f;

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragThreshold = 100;
	}

	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragThreshold = 100;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		contentView = this.getChildAt(this.getChildCount() - 1);
		topOffset = UnitUtils.dpToPx(getContext(), 20.0f);
		middleOffset = UnitUtils.dpToPx(getContext(), 35.0f);
		bottomOffset = UnitUtils.dpToPx(getContext(), 15.0f);
	}

	/**
	 * The panel's bounds are captured before `super.onLayout` repositions it, then restored with
	 * the bottom stretched to `b`. A panel with zero height is left as the parent placed it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int contentViewTop = contentView.getTop();
		int contentViewBottom = contentView.getBottom();
		int left = contentView.getLeft();
		int right = contentView.getRight();
		super.onLayout(changed, l, t, r, b);
		if (contentViewTop != contentViewBottom)
			contentView.layout(left, contentViewTop, right, b);
		Log.e("Drawer", "layout..." + t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		Log.e("Drawer", "measure..." + h);
	}

	/**
	 * A new touch handler is built with each new size, but only if a handle view was already set.
	 * The panel is moved back to the rest position and the state is reset to `Center`.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (handleView != null) {
			touchListener = new DrawerTouchHandler(this, w, h);
			handleView.setOnTouchListener(touchListener);
		}
		slideTop = (int) (h * backRatio);
		contentView.layout(0, slideTop, w, h);
		position = SlidePosition.Center;
	}

	/**
	 * Only invalidates; the new ratio moves the panel at the next size change.
	 */
	public void setBackRadio(float ratio) {
		backRatio = ratio;
		invalidate();
	}

	public void setDrawerHandler(View handler) {
		handleView = handler;
	}

	public void setOnDrawerChangedListener(DrawerListener listener) {
		changeListener = listener;
	}

}
