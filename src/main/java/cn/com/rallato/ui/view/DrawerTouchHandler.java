/*
 * Turns touches on the drawer's content view into vertical drags. This handler is also the
 * listener of every animator it starts. Animation start sets drawer.dragging, which makes onTouch
 * ignore input. Animation end lays the view out at the target position and then calls onClosed.
 * Each animate method sets drawer.position before starting, so onAnimationEnd reads the target.
 */
package cn.com.rallato.ui.view;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a SlidingDrawer's content view between Top, Center and Bottom and animates it to a resting
 * point on release.
 */
class DrawerTouchHandler implements View.OnTouchListener, com.nineoldandroids.animation.Animator.AnimatorListener
{
	/**
	 * Pixels that a single move event must travel downward to count as a drag rather than a tap.
	 */
	final int FLICK_DISTANCE = 10;
	/**
	 * Longest press, in milliseconds, that still counts as a tap.
	 */
	final int CLICK_PERIOD = 200;

	final SlidingDrawer drawer;
	/**
	 * lastY and startY are raw screen coordinates. fullHeight is used as the content view's bottom
	 * in every layout.
	 */
	int fullWidth, fullHeight, lastX, lastY, startY;
	boolean dragging, moved;
	long downTime;

	public DrawerTouchHandler(SlidingDrawer drawer, int fullWidth, int fullHeight)
	{
		this.drawer = drawer;
		this.fullWidth = fullWidth;
		this.fullHeight = fullHeight;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event)
	{

		// While an animation has set drawer.dragging, every touch is consumed and ignored.
		if (drawer.dragging)
			return true;

		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			startY = lastY;
			dragging = true;
			moved = false;
			downTime = System.currentTimeMillis();
			// Stretches the content from its current top down to fullHeight before dragging.
			drawer.contentView.layout(0, drawer.contentView.getTop(), drawer.contentView.getWidth(), fullHeight);

			if (drawer.changeListener != null) {
				drawer.changeListener.onOpened(drawer.position);
			}
			result = true;
			break;

		case MotionEvent.ACTION_MOVE:
			// With startOffset zero, move events are ignored and the drawer cannot be dragged.
			if (drawer.startOffset == 0) {
				break;
			}
			int rawY = (int) event.getRawY();
			if (dragging) {
				int offsetY = rawY - lastY;
				// moved is set only when one event steps more than 10 px down; upward moves never
				// set it.
				if (offsetY > FLICK_DISTANCE) {
					moved = true;
				}

				int dragTop = offsetY + drawer.contentView.getTop();
				int maxTop = fullHeight;

				// dragTop is clamped to at least 0 and at most the lower of fullHeight minus
				// middleOffset and slideTop. For example, fullHeight 1000, middleOffset 100 and
				// slideTop 600 allow 0 to 600.
				if (dragTop < 0) {
					dragTop = 0;
				}
				if (dragTop > maxTop - drawer.middleOffset) {
					dragTop = maxTop - drawer.middleOffset;
				}
				if (dragTop > drawer.slideTop) {
					dragTop = drawer.slideTop;
				}
				drawer.contentView.layout(0, dragTop, drawer.contentView.getWidth(), maxTop);

				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				if (drawer.changeListener != null) {
					// Reports the distance from the content's top to the parent's bottom.
					drawer.changeListener.onScroll(((View) drawer.getParent()).getHeight() - dragTop);
				}
				result = true;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// A release under 200ms with no downward move counts as a tap and toggles between Top
			// and Center; from Bottom it opens to Center.
			if (System.currentTimeMillis() - downTime < CLICK_PERIOD && !moved) {
				toggleDrawer();
				drawer.performClick();
				result = true;
			}
			else {
				rawY = (int) event.getRawY();
				// A release at or below slideTop plus middleOffset, in raw screen pixels, starts
				// no animation.
				if (rawY < drawer.slideTop + drawer.middleOffset) {
					handleRelease(startY, rawY);
				}
				dragging = false;
			}
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator)
	{}

	@Override
	public void onAnimationCancel(com.nineoldandroids.animation.Animator animator)
	{
		drawer.dragging = false;
	}

	@Override
	public void onAnimationStart(com.nineoldandroids.animation.Animator animator)
	{
		drawer.dragging = true;
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animator)
	{
		drawer.dragging = false;

		int maxTop = fullHeight;

		// Lays the view out at the target's top and zeroes translationY, so the move lives in the
		// layout and the next animation starts from translation 0.
		switch (drawer.position) {
		case Center:
			drawer.contentView.layout(0, drawer.slideTop, drawer.contentView.getWidth(), maxTop);
			com.nineoldandroids.view.ViewHelper.setTranslationY(drawer.contentView, 0);
			break;

		case Top:
			drawer.contentView.layout(0, 0, drawer.contentView.getWidth(), maxTop);
			com.nineoldandroids.view.ViewHelper.setTranslationY(drawer.contentView, 0);

			break;
		case Bottom:
			drawer.contentView.layout(0, maxTop - drawer.middleOffset, drawer.contentView.getWidth(), maxTop);
			com.nineoldandroids.view.ViewHelper.setTranslationY(drawer.contentView, 0);
			break;
		default:
			break;
		}

		if (drawer.changeListener != null) {
			drawer.changeListener.onClosed(drawer.position);
		}
	}

	private void handleRelease(int startY, int stopY)
	{
		// A positive y means the finger moved down overall.
		float y = (stopY - startY);
		float duration = drawer.maxDuration;
		float maxY = fullHeight;

		switch (drawer.position) {
		case Center:
			if (y > 0) {
				if (y > drawer.topOffset) {
					// The duration shrinks as the dragged distance grows: slideTop 600,
					// maxDuration 500 and y 300 give 250 ms.
					animateClosed((int) ((drawer.slideTop - y) * duration / drawer.slideTop));
					break;
				}
				animateToCenter(drawer.defaultDuration, true);
			}
			else {
				if (y < -drawer.topOffset) {
					// Uses the same scaling with the upward distance.
					animateToTop((int) ((drawer.slideTop - -y) * duration / drawer.slideTop), true);
					break;
				}
				else {
					animateToCenter(drawer.defaultDuration, false);
				}
			}
			break;

		case Top:
			// From Top, a drag past slideTop closes, a drag past topOffset goes to Center, and
			// anything less snaps back to Top. A Bottom position starts nothing here.
			if (y > drawer.slideTop) {
				animateClosed((int) ((maxY - y) * duration / drawer.slideTop));
				break;
			}
			if (y > drawer.topOffset) {
				animateToCenter((int) ((drawer.slideTop - y) * duration / drawer.slideTop), false);
				break;
			}
			animateToTop(drawer.defaultDuration, true);

			break;
		default:
			break;
		}
	}

	private void animateClosed(int duration)
	{
		// Durations under 100 ms are raised to 100.
		if (duration < 100) {
			duration = 100;
			Log.e("", "move2Top(int duration, boolean isUp) pass the wrong duration");
		}

		com.nineoldandroids.animation.ObjectAnimator animator = null;
		drawer.position = SlidePosition.Bottom;
		// The default duration, or anything under 200 ms, gives a plain slide. Longer durations
		// add a bounce keyframe of bottomOffset before settling.
		if (duration == drawer.defaultDuration || duration < 200) {
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0,
					fullHeight - drawer.contentView.getTop() - drawer.middleOffset).setDuration(duration);
		}
		else {
			int offset = fullHeight - drawer.contentView.getTop() - drawer.middleOffset;
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0, offset, offset - drawer.bottomOffset,
					offset).setDuration(duration);
		}
		animator.addListener(this);
		animator.start();
	}

	private void animateToCenter(int duration, boolean relayout)
	{

		// Extends the bottom to top plus fullHeight, so the view keeps its full height while
		// translated.
		if (relayout) {
			drawer.contentView.layout(0, drawer.contentView.getTop(), drawer.contentView.getWidth(), drawer.contentView
					.getTop() + fullHeight);
		}

		if (duration < 100) {
			duration = 100;
			Log.e("", "move2Top(int duration, boolean isUp) pass the wrong duration");
		}

		com.nineoldandroids.animation.ObjectAnimator animator = null;
		drawer.position = SlidePosition.Center;
		if (duration == drawer.defaultDuration || duration < 200) {
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0,
					drawer.slideTop - drawer.contentView.getTop()).setDuration(duration);

		}
		else {
			int offset = drawer.slideTop - drawer.contentView.getTop();
			// The bounce goes past the target in the direction of travel, then back across it,
			// before settling.
			if (offset > 0) {
				animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0, offset + drawer.bottomOffset,
						offset - drawer.bottomOffset, offset).setDuration(duration);
			}
			else {
				animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0, offset - drawer.bottomOffset,
						offset + drawer.bottomOffset, offset).setDuration(duration);
			}
		}

		animator.addListener(this);
		animator.start();
	}

	private void animateToTop(int duration, boolean isUp)
	{

		if (isUp) {
			drawer.contentView.layout(0, drawer.contentView.getTop(), drawer.contentView.getWidth(), drawer.contentView
					.getTop() + fullHeight);
		}

		if (duration < 100) {
			duration = 100;
			Log.e("", "move2Top(int duration, boolean isUp) pass the wrong duration");
		}
		com.nineoldandroids.animation.ObjectAnimator animator = null;
		drawer.position = SlidePosition.Top;
		if (duration == drawer.defaultDuration || duration < 200) {
			// Translating by minus the current top brings the view's top to 0.
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0, -drawer.contentView.getTop()).setDuration(duration);
		}
		else {
			animator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(drawer.contentView, "translationY", 0, -drawer.contentView.getTop(),
					-drawer.contentView.getTop() + drawer.bottomOffset, -drawer.contentView.getTop()).setDuration(duration);
		}
		animator.addListener(this);
		animator.start();
	}

	private void toggleDrawer()
	{
		// Both moves use maxDuration, so they take the bounce path unless maxDuration equals
		// defaultDuration or is under 200.
		if (drawer.position != SlidePosition.Center) {
			animateToCenter(drawer.maxDuration, true);
		}
		else if (drawer.position == SlidePosition.Center) {
			animateToTop(drawer.maxDuration, true);
		}
	}
}
