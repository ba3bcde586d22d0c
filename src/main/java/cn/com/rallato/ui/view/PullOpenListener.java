/*
 * Marks the PullLayout as dragging while its opening animation runs. When the animation ends it
 * clears dragging and sets the layout state to Open. Repeat and cancel events are ignored.
 */
package cn.com.rallato.ui.view;

class PullOpenListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
	final PullLayout pullLayout;

	PullOpenListener(PullLayout pull) {
		pullLayout = pull;
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		pullLayout.dragging = false;
		pullLayout.state = PullState.Open;
	}

	@Override
	public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
		pullLayout.dragging = true;
	}

	@Override
	public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
	}

	@Override
	public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
	}
}
