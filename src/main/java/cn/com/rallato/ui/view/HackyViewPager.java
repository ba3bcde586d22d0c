/*
 * ViewPager whose swiping stays off until setPagerAble(true), and whose height can wrap its
 * content. onMeasure re-measures every child with the pager's own specs, then takes its height
 * from the last child through resolveHeight.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HackyViewPager extends ViewPager {


	private boolean pagingEnabled;

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HackyViewPager(Context context) {
		super(context);
	}

	private int resolveHeight(int measureSpec, View view) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		int height = 0;
		int size = View.MeasureSpec.getSize(measureSpec);
		// EXACTLY keeps the spec size. AT_MOST caps the child height, so a 320 px child under a
		// 500 limit gives 320. UNSPECIFIED uses the child height, and with no child the height is
		// 0.
		if (mode != View.MeasureSpec.EXACTLY) {
			if (view != null) {
				height = view.getMeasuredHeight();
			}
			if (mode == View.MeasureSpec.AT_MOST) {
				size = Math.min(height, size);
			} else {
				size = height;
			}
		}
		return size;
	}

	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		boolean intercepted = false;
		try {
			if (pagingEnabled) {
				intercepted = super.onInterceptTouchEvent(paramMotionEvent);
			}
			return intercepted;
		} catch (IllegalArgumentException localIllegalArgumentException) {
			return false;
		}

	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// With paging off, the pager's own drag never starts either.
		return pagingEnabled && super.onTouchEvent(paramMotionEvent);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		View view = null;
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			if (view != null) {
				view.measure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		setMeasuredDimension(getMeasuredWidth(), resolveHeight(heightMeasureSpec, view));
	}


	public void setPagerAble(boolean b) {
		this.pagingEnabled = b;
	}
}
