/*
 * Pairs a ColorPickerView with a public bitmap and canvas, both null until a caller assigns them.
 */
package cn.com.rallato.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class ColorPickerBuffer
{

	final ColorPickerView picker;
	public Canvas canvas;
	public Bitmap bitmap;

	ColorPickerBuffer(ColorPickerView picker)
	{
		this.picker = picker;
	}
}
