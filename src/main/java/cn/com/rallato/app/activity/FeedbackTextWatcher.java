/*
 * Recomputes the send button's enabled state after every edit of the field it is attached to, so
 * the button follows the text without extra bookkeeping.
 */
package cn.com.rallato.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Enables the feedback screen's send button while there is text to send.
 */
class FeedbackTextWatcher implements TextWatcher {
	final FeedBackActivity activity;

	FeedbackTextWatcher(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only text counts as empty, so "   " keeps the button disabled.
		activity.sendButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
	}
}
