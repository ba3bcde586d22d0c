/*
 * Runs once after the first layout: it unregisters itself, stores the content's height as
 * headerHeight, scrolls by that height and fixes the content's layout height to that value.
 */
package cn.com.rallato.ui.view;

import android.view.ViewTreeObserver;

// 用来响应加载pull后，可以计算出Pull headerHeight，再进行相对布局
class PullGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final PullLayout pullLayout;

	PullGlobalLayoutListener(PullLayout pull) {
		pullLayout = pull;
	}

	@Override
	public void onGlobalLayout() {
		pullLayout.content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		pullLayout.headerHeight = pullLayout.content.getHeight(); // 取控件当前的高度
		pullLayout.scrollTo(0, pullLayout.headerHeight); // 初始化滚动条 关闭状态
		pullLayout.content.getLayoutParams().height = pullLayout.headerHeight;
	}
}
