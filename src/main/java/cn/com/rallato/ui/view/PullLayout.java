/*
 * Scroll view whose content child can be pulled down past its resting position with a damped drag,
 * then bounces back or toggles between open and closed. The rest position is scrollY ==
 * headerHeight. Touch handling feeds negative offsets into setT, which scrolls and stretches the
 * content, and ObjectAnimators drive the same setT through the "t" property for open, close and
 * bounce-back. onScrollChanged keeps content translated while dragging and pushes the view back to
 * the rest position otherwise. headerHeight and state are package-access fields that this class
 * only reads.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import cn.com.rallato.app.R;

/**
 * A {@link ScrollView} whose top view can be pulled down.
 */
public class PullLayout extends ScrollView {

	private View header;
	
	View content;

	/**
	 * One animator at a time: open, close and bounceBack each do nothing while the previous
	 * animation is still running.
	 */
	private com.nineoldandroids.animation.ObjectAnimator animator;

	int headerHeight;

	PullState state;

	boolean dragging;

	/**
	 * -1 until the first ACTION_DOWN; afterwards the y from which the current pull distance is
	 * measured.
	 */
	private float downY = -1;

	/**
	 * Finger travel since downY, positive when pulling down; reset to 0 on down and whenever the
	 * view is not at scroll 0.
	 */
	private float dragDistance = -1;

	/**
	 * Once set, later events of the gesture are ignored until the next ACTION_DOWN.
	 */
	private boolean touchHandled;

	public PullLayout(Context context) {
		super(context);
	}

	public PullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void translateContent(int y) {
		com.nineoldandroids.view.ViewHelper.setTranslationY(content, y);
	}

	private void setHeaderHeight(int y) {
		ViewGroup.LayoutParams params = content.getLayoutParams();
		// With y negative, headerHeight - y makes the content taller by the pull amount;
		// headerHeight 300 and y -40 gives 340.
		params.height = headerHeight - y;
		content.requestLayout();
	}

	private void bounceBack() {
		if (animator == null || !animator.isRunning()) {
			// Animates t from the current damped offset back to 0; a 100px drag starts at -20. The
			// name "t" must match setT for the animator to find the setter by reflection.
			animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this, "t", new int[] {
					(int) -dragDistance / 5,
					0 });
			animator.setDuration(150L);
			animator.start();
		}
	}

	public void toggle() {
		if (this.isOpen())
			this.close();
		else
			this.open();
	}

	public boolean isOpen() {
		return this.state == PullState.Open;
	}

	public void close() {
		if (animator == null || !animator.isRunning()) {
			// Closing animates scrollY to headerHeight, the rest position, over 250 ms.
			animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this, "t", new int[] { this.getScrollY(),
					this.headerHeight });
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new PullCloseListener(this));
			animator.setDuration(250L);
			animator.start();
		}
	}

	public void open() {
		if (animator == null || !animator.isRunning()) {
			// Three keyframes: the current scrollY, an overshoot past zero of minus scrollY/2.2,
			// then 0. Starting from 300 this runs 300 → -136 → 0.
			animator = com.nineoldandroids.animation.ObjectAnimator.ofInt(this, "t", new int[] {
					this.getScrollY(),
					(int) (-this.getScrollY() / 2.2f), 0 });
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new PullOpenListener(this));
			animator.setDuration(400L);
			animator.start();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setVerticalScrollBarEnabled(false);
		// The layout must contain views with ids content and header; content is dereferenced right
		// away, so without it this throws NullPointerException.
		this.content = this.findViewById(R.id.content);
		this.header = this.findViewById(R.id.header);
		this.content.getViewTreeObserver().addOnGlobalLayoutListener(
				new PullGlobalLayoutListener(this));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		event.getX();
		final float y = event.getY();
		boolean intercept = super.onInterceptTouchEvent(event);
		// While open, touches landing above headerHeight are never intercepted, so children in the
		// header area receive them.
		if (this.state == PullState.Open && y < this.headerHeight) {
			return false;
		}
		return intercept;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only positions at or above the rest line matter here. While dragging, content is
		// translated by t; otherwise any position short of headerHeight is pushed back to it, so a
		// fling cannot leave the header showing.
		if (t <= this.headerHeight) {
			if (this.dragging || t == this.headerHeight) {
				translateContent(t);
			} else {
				scrollTo(0, this.headerHeight);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch arriving during an animation is turned into ACTION_UP and the rest of that
		// gesture is dropped, so the finger does not fight the animation.
		if (animator != null && animator.isRunning()) {
			ev.setAction(MotionEvent.ACTION_UP);
			this.touchHandled = true;
		}
		if (this.touchHandled && ev.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		 
		int index = ev.getActionIndex();
		// A second pointer while the header is visible ends the gesture the same way.
		if (index != 0 && this.getScrollY() < this.headerHeight) {
			ev.setAction(MotionEvent.ACTION_UP);
			this.touchHandled = true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touchHandled = false;
			this.dragging = true;
			this.downY = ev.getY();
			this.dragDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			this.dragging = false;
			// On release with the header visible, a drag bounces back and a plain tap toggles open
			// or closed; the event is consumed so ScrollView does not fling.
			if (this.getScrollY() < this.headerHeight) {
				if (this.dragDistance != 0)
					this.bounceBack();
				else
					toggle();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			this.dragging = true;
			// Pulling starts only once the view is scrolled exactly to 0; until then downY follows
			// the finger, so the pull distance counts from that point.
			if (this.getScrollY() != 0) {
				this.dragDistance = 0;
				this.downY = ev.getY();
				break;
			}
			this.dragDistance = ev.getY() - this.downY;
			if (this.dragDistance > 0) {
				// The pull is damped to one fifth: 100px of finger travel scrolls to -20.
				this.setT((int) -this.dragDistance / 5);
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void setT(int offset) {
		this.scrollTo(0, offset);
		// Only negative offsets resize the content; zero and positive offsets only scroll.
		if (offset < 0)
			this.setHeaderHeight(offset);
	}
}
