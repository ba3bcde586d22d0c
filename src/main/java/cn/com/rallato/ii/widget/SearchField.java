/*
 * Wraps a single one-line EditText that fills the frame's width at its own height; callers reach
 * its text and its listeners through getEditText.
 */
package cn.com.rallato.ii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A one-line text field for search words.
 */
public class SearchField extends FrameLayout {

	private final EditText editText;

	public SearchField(Context context) {
		this(context, null);
	}

	public SearchField(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context);
		editText.setSingleLine();
		addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public EditText getEditText() {
		return editText;
	}
}
