/*
 * Turns raw touches into zoom steps for its controller. A second finger starts ZOOM mode only when
 * the two fingers are more than 10px apart. After that, each move compares the current finger
 * distance with the distance stored at the last step.
 */
package cn.com.rallato.ii.view.zoom;

import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

class PinchZoomTouchListener implements View.OnTouchListener {
	final PinchZoomController controller;
	
	PinchZoomTouchListener(PinchZoomController controller) {
		this.controller = controller;
	}

	/**
	 * Uses pointer indexes 0 and 1. It is reached only on POINTER_DOWN, or on MOVE while in ZOOM
	 * mode, when at least two pointers are down.
	 */
	private float getPinchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (controller.enabled) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				controller.touchState = PinchZoomController.DRAG; // 设置拖拉模式
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the pinch, so zooming resumes only after a new second
				// touch.
				controller.touchState = PinchZoomController.NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				controller.lastDistance = getPinchDistance(event);
				if (controller.lastDistance > 10f) {
					controller.touchState = PinchZoomController.ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (controller.touchState == PinchZoomController.ZOOM) {
					float newDistance = getPinchDistance(event);
					// Each zoom step takes a further 10px from the distance of the last step.
					if (Math.abs(newDistance - controller.lastDistance) > 10f) {
						if (newDistance > controller.lastDistance) {
							controller.onZoomIn();
						}
						if (newDistance < controller.lastDistance) {
							controller.onZoomOut();
						}
						controller.lastDistance = newDistance;
					}
				}
				break;
			}
			// The event is consumed only while zooming, so taps and drags still reach the view's
			// own handling.
			return controller.touchState == PinchZoomController.ZOOM;
		} else {
			return false;
		}
	}

}
