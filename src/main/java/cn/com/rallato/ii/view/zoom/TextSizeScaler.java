/*
 * Pinch zoom for a TextView. Each step adds or subtracts step from a size that starts at 24 and is
 * clamped to 10–100; for example, step 2 from 99 gives 100.
 */
package cn.com.rallato.ii.view.zoom;

import android.widget.TextView;

public class TextSizeScaler extends PinchZoomController {
	public TextSizeScaler(TextView textView, float step) {
		super(textView);
		this.step = step;
	}
	
	float textSize=24.0f;
	float step;
	@Override
	protected void onZoomIn() {
		textSize = textSize + step;
		if (textSize > 100) {
			textSize = 100;
		}
		((TextView) view).setTextSize(textSize);
	}
	
	@Override
	protected void onZoomOut() {
		textSize = textSize - step;
		if (textSize < 10) {
			textSize = 10;
		}
		((TextView) view).setTextSize(textSize);
	}
	

}
