/*
 * Base for views that zoom with a pinch: the constructor installs a PinchZoomTouchListener, which
 * keeps gesture state in these package fields and calls onZoomIn or onZoomOut as the fingers
 * spread or close.
 */
package cn.com.rallato.ii.view.zoom;

import android.view.View;

public abstract class PinchZoomController {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int touchState = NONE;
	float lastDistance;
	protected View view;
	boolean enabled=true;

	public PinchZoomController(View view){
		this.view=view;
		initTouchListener();
	}
	
	private void initTouchListener(){
		view.setOnTouchListener(new PinchZoomTouchListener(this));
	}
	
	protected abstract void onZoomIn();
	protected abstract void onZoomOut();

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
}
