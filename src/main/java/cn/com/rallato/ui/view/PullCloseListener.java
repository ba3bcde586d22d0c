/*
 * Marks the PullLayout as dragging while its closing animation runs. When the animation ends it
 * clears dragging and sets the layout state to Close. Repeat and cancel events are ignored.
 */
package cn.com.rallato.ui.view;

//关闭状态响应动画时
class PullCloseListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
	final PullLayout pullLayout;

	PullCloseListener(PullLayout pull) {
		pullLayout = pull;
	}

	@Override
	public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		pullLayout.dragging = false;
		pullLayout.state = PullState.Close;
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
