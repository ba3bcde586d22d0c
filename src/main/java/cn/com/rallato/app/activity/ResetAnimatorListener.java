/*
 * When an animation ends, puts flyTarget back at the origin with normal scale and hides it, ready
 * for the next flight. Cancel, repeat and start are ignored. A cancelled Animator still calls
 * onAnimationEnd after onAnimationCancel, so the reset also happens then.
 */
package cn.com.rallato.app.activity;

import android.animation.Animator;
import android.view.View;

// 动画结束后重置
class ResetAnimatorListener implements Animator.AnimatorListener {
    final MainActivity activity;

    ResetAnimatorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        activity.flyTarget.setX(0);
        activity.flyTarget.setY(0);
        activity.flyTarget.setScaleX(1.0f);
        activity.flyTarget.setScaleY(1.0f);
        activity.flyTarget.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
