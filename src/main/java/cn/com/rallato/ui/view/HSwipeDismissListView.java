/*
 * Horizontal list in which an item dragged vertically follows the finger and fades, then on
 * release either flies off or snaps back. handleTouchEvent routes down, move and up to onDown,
 * onMove and onUp. These share the down point, the touched child, its height, a VelocityTracker
 * and the swiping flag. Once a gesture turns vertical, a synthesized cancel is sent so the list's
 * own handling stops. dismissView separately shrinks an item's width to zero over animationTime.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class HSwipeDismissListView extends HorizontalListView {

	OnItemDismissedListener dismissCallback;
	int downPosition;
	View downView;
	private int downViewHeight;
	protected long animationTime = 150;
	private int touchSlop;
	private int flingThreshold;
	private int maxFlingVelocity;
	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;

	public HSwipeDismissListView(Context context) {
		this(context, null);
	}

	public HSwipeDismissListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HSwipeDismissListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		this.touchSlop = vc.getScaledTouchSlop();
		// Velocities here are in pixels per second; if the minimum fling velocity is 50, a
		// vertical fling must reach 400 to dismiss.
		this.flingThreshold = (8 * vc.getScaledMinimumFlingVelocity());
		this.maxFlingVelocity = (vc.getScaledMaximumFlingVelocity());
	}

	void dismissView(final View view, int position) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		int originalWidth = view.getWidth();
		// 将条目宽度从原宽度收缩到0
		com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[] {
				originalWidth, 0
		}).setDuration(this.animationTime);
		animator.addListener(new DismissEndListener(this, view, originalWidth));
		animator.addUpdateListener(new WidthUpdateListener(this, layoutParams, view));
		animator.start();
	}

	private void onDown(MotionEvent paramMotionEvent) {
		this.downX = paramMotionEvent.getX();
		this.downY = paramMotionEvent.getY();
		// A negative index means no child is under the point. downView is then null, so moves fall
		// through to the list's normal handling.
		int childIndex = getChildIndex((int) this.downX, (int) this.downY);
		if (childIndex >= 0) {
			this.downView = getChildAt(childIndex);
		} else {
			this.downView = null;
		}
		if (this.downView != null) {
			// The height is kept for the fade and for the distance test on release.
			this.downViewHeight = this.downView.getHeight();
		}
		// A new tracker is obtained on every down and fed every move until onUp recycles it.
		this.velocityTracker = VelocityTracker.obtain();
		this.velocityTracker.addMovement(paramMotionEvent);
	}

	private boolean onMove(MotionEvent paramMotionEvent) {
		boolean flag;
		if ((this.velocityTracker == null) || (this.downView == null)) {
			flag = super.onTouchEvent(paramMotionEvent);
		} else {
			this.velocityTracker.addMovement(paramMotionEvent);
			float deltaX = paramMotionEvent.getX() - this.downX;
			float deltaY = paramMotionEvent.getY() - this.downY;
			// The gesture turns vertical only while horizontal travel stays under the slop and
			// vertical travel exceeds it; once set, swiping stays on until the release.
			if ((Math.abs(deltaX) < this.touchSlop) && (Math.abs(deltaY) > this.touchSlop)) {
				this.swiping = true;
				MotionEvent cancelEvent = MotionEvent.obtain(paramMotionEvent);
				// The copy keeps the pointer index in the action bits, so it reads as a cancel of
				// the same pointer.
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL | paramMotionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				onTouchEvent(cancelEvent);
			}
			if (this.swiping) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(this.downView, deltaY);
				// Alpha falls linearly and reaches zero at half the item height: with height 200,
				// a 50 px drag gives 0.5 and a drag of 100 px or more gives 0.
				com.nineoldandroids.view.ViewHelper.setAlpha(
						this.downView,
						Math.max(0.0F, Math.min(1.0F, 1.0F - 2.0F * Math.abs(deltaY) / this.downViewHeight)));
				flag = true;
			} else {
				flag = super.onTouchEvent(paramMotionEvent);
			}
		}
		return flag;
	}

	private void onUp(MotionEvent paramMotionEvent) {
		boolean dismiss = true;
		// Nothing happens here unless the gesture turned vertical on a tracked child.
		if ((this.velocityTracker != null) && (this.downView != null) && this.swiping) {
			float deltaY = paramMotionEvent.getY() - this.downY;
			// Units of 1000 give pixels per second, matching flingThreshold and maxFlingVelocity.
			this.velocityTracker.computeCurrentVelocity(1000);
			float velocityX = Math.abs(this.velocityTracker.getXVelocity());
			float velocityY = Math.abs(this.velocityTracker.getYVelocity());
			boolean dismissDown;
			// A release dismisses when dragged past half the item height (integer halving, so 201
			// gives 100). It also dismisses on a vertical fling between flingThreshold and
			// maxFlingVelocity that outruns the horizontal speed. dismissDown is true for downward.
			if (Math.abs(deltaY) > this.downViewHeight / 2)
			{
				dismissDown = deltaY > 0.0F;
			} 
			else if ((this.flingThreshold <= velocityY) && (velocityY <= this.maxFlingVelocity) && (velocityY > velocityX))
			{
				dismissDown = this.velocityTracker.getYVelocity() > 0.0F;
			}
			else {
				dismissDown = false;
				dismiss = false;
			}
			if (dismiss){
				// The item slides a full height up or down while fading out, and
				// DismissAnimatorListener is called when the animation ends.
				com.nineoldandroids.view.ViewPropertyAnimator.animate(this.downView).translationY((float) (dismissDown ? this.downViewHeight : -this.downViewHeight))
						.alpha(0.0F).setDuration(this.animationTime).setListener(new DismissAnimatorListener(this));
			}
			else {
				// The null listener keeps a listener set by an earlier dismiss from running on
				// this snap-back.
				com.nineoldandroids.view.ViewPropertyAnimator.animate(this.downView).translationY(0.0F).alpha(1.0F).setDuration(this.animationTime).setListener((com.nineoldandroids.animation.Animator.AnimatorListener) null);
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			this.swiping = false;
		}
	}

	@Override
	public boolean handleTouchEvent(MotionEvent paramMotionEvent) {
		boolean flag = false;
		// getAction is compared raw, so only unindexed down, up and move are handled; every other
		// action returns false.
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(paramMotionEvent);
			flag = false;
			break;
		case MotionEvent.ACTION_UP:
			onUp(paramMotionEvent);
			flag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			flag = onMove(paramMotionEvent);
		}
		return flag;
	}

	public void setOnDismissCallback(OnItemDismissedListener dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	public void setAnimationTime(long pAnimationTime) {
		this.animationTime = pAnimationTime;
	}
}
