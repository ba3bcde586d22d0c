package cn.com.rallato.ii.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

	/**
	 * Show keyboard.
	 * 
	 * @param input
	 *            One EditText.
	 */
	public static final void showKeyboard(EditText input) {
		// Focus comes first because showSoftInput acts on the focused view.
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(input, 0);
	}

	/**
	 * Hide keyboard.
	 * 
	 * @param view
	 *            The view whose window token is used to hide the keyboard.
	 * @return
	 */
	public static boolean hideKeyboard(View view) {
		// Returns false for a null view or when the input method is inactive.
		boolean isSuccess = false;
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				isSuccess = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		return isSuccess;
	}
}
