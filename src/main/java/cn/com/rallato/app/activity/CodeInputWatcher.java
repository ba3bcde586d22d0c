/*
 * Toggles RegisterPhoneActivity's send-code and next buttons from the trimmed length of the
 * watched text, so after each edit exactly one of the two is visible.
 */
package cn.com.rallato.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class CodeInputWatcher implements TextWatcher {

    /**
     * Unused; all the work happens in afterTextChanged, once the edit has been applied.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    final RegisterPhoneActivity activity;

    CodeInputWatcher(RegisterPhoneActivity registerphoneactivity) {
        super();
        activity = registerphoneactivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only leading and trailing spaces are dropped, so " 123456 " trims to "123456" and shows
        // next.
        String s = editable.toString().trim();
        // Fewer than 6 characters after trimming shows the send-code button. For example, "12345"
        // shows send-code and "123456" shows next.
        if (TextUtils.isEmpty(s) || s.length() < 6) {
            activity.sendCodeButton.setVisibility(View.VISIBLE);
            activity.nextButton.setVisibility(View.GONE);
            return;
        } else {
            activity.sendCodeButton.setVisibility(View.GONE);
            activity.nextButton.setVisibility(View.VISIBLE);
            return;
        }
    }
}
