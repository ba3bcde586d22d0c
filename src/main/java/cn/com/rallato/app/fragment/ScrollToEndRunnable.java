/*
 * Scrolls the selected-contacts strip to its right end by the container's measured width minus the
 * visible width, e.g. 600 - 400 scrolls to 200; content that fits is not scrolled.
 */
package cn.com.rallato.app.fragment;

class ScrollToEndRunnable implements Runnable {
	final SelectItemClickListener listener;

	ScrollToEndRunnable(SelectItemClickListener selectitemclicklistener) {
		listener = selectitemclicklistener;
	}

	@Override
	public void run() {
		int offset = listener.fragment.selectedContainer.getMeasuredWidth()
				- listener.fragment.selectedScroll.getWidth();
		if (offset > 0)
			listener.fragment.selectedScroll.smoothScrollTo(offset, 0);
	}
}
