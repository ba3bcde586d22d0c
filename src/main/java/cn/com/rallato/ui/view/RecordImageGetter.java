/*
 * Resolves an Html image source, which must be a decimal resource id, to that drawable from the
 * RecordButtonMsg's resources, sized to its intrinsic bounds.
 */
package cn.com.rallato.ui.view;

import android.graphics.drawable.Drawable;
import android.text.Html;

class RecordImageGetter implements Html.ImageGetter {
	final RecordButtonMsg recordButton;

	RecordImageGetter(RecordButtonMsg msg) {
		recordButton = msg;
	}

	@Override
	public Drawable getDrawable(String source) {
		int id = Integer.parseInt(source);
		Drawable drawable = recordButton.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth()
				, drawable.getIntrinsicHeight());
		return drawable;
	}
}
