/*
 * Screen for changing the account password. The old and new passwords are read from two fields,
 * and the right bar button sends them through RequestLauncher with the stored user id and
 * username. PasswordChangeCallback handles the reply. A toggle button switches only the
 * new-password field between hidden and visible text. onResume and onPause report the page start
 * and end under the same label.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.UserPrefs;

/**
 * 修改密码
 */
public class ChangePswActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts true, so the first tap hides the new password and relabels the button to show.
	 */
	private boolean passwordVisible = true;
	private EditText newPassword;
	private EditText oldPassword;
	private Button toggleButton;

	private void togglePasswordVisible() {
		if (passwordVisible) {
			passwordVisible = false;
			newPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			toggleButton.setText(getResources().getString(R.string.show));
		} else {
			passwordVisible = true;
			newPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			toggleButton.setText(getResources().getString(R.string.hide));
		}
		// After the input type changes, the cursor is put back after the last character; for
		// example, a text of length 8 gets its selection at 8.
		Editable etable = newPassword.getText();
		if (etable instanceof Spannable) {
			Selection.setSelection((Spannable) etable, etable.length());
		}

	}

	private void changePassword(String oldPwd, String newPwd) {
		RequestLauncher.updatePassword(this, UserPrefs.getUserId(),
				UserPrefs.getUsername(), oldPwd, newPwd,
				new PasswordChangeCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_password);
		newPassword = (EditText) findViewById(R.id.et_new_password);
		oldPassword = (EditText) findViewById(R.id.et_old_password);
		toggleButton = (Button) findViewById(R.id.et_password_toggle);
		toggleButton.setOnClickListener(this);
		findViewById(R.id.base_icon_back).setOnClickListener(this);
		findViewById(R.id.base_icon_right).setOnClickListener(this);
		((TextView) findViewById(R.id.appbar_title))
				.setText(R.string.txt_header_password);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.et_password_toggle) {// 显示隐藏按键
			togglePasswordVisible();
		} else if (v.getId() == R.id.base_icon_back) {
			finish();
		} else if (v.getId() == R.id.base_icon_right) {
			// Submits only when both fields are non-empty; otherwise the tap does nothing. The
			// text is not trimmed, so a field of spaces counts as filled.
			if (!TextUtils.isEmpty(oldPassword.getText().toString())
					&& !TextUtils.isEmpty(newPassword.getText().toString())) {
				changePassword(oldPassword.getText().toString(), newPassword
						.getText().toString());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same label is passed to trackPageEnd in onPause, so start and end pair up.
		StatHelper.trackPageStart(this, "修改密码");
		StatHelper.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatHelper.trackPageEnd(this, "修改密码");
		StatHelper.onPause(this);

	}

}
