/*
 * Shows the nickname and head image stored in UserPrefs and re-reads them on each Placeholder
 * event from EventBus. Registering in onCreate is matched by unregistering in onDestroy, so the
 * bus stops delivering to a destroyed screen. The nickname dialog feeds updateUserInfo through
 * NameInputClickListener.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.parcel.Placeholder;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.LoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * The user's own profile, opened from settings: the head, which ChangeHeadActivity changes, and the
 * nickname, edited in a dialog. Both rows show again when a change posts Placeholder.
 */
public class MyInfoActivity extends Activity implements View.OnClickListener {

	private TextView nicknameText;
	private ImageView headImage;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		((TextView) findViewById(R.id.title)).setText(R.string.myinfo);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.myinfo_rl_head).setOnClickListener(this);
		findViewById(R.id.myinfo_rl_nickname).setOnClickListener(this);
		nicknameText = (TextView) findViewById(R.id.myinfo_tv_nickname);
		headImage = (ImageView) findViewById(R.id.myinfo_iv_head);
		showInfo();
		// Registered after the view lookups and showInfo, so an event never arrives before the
		// TextView and ImageView are set.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus finds this by its onEventMainThread name and Placeholder parameter and calls it on
	 * the main thread, so views can be touched directly.
	 */
	public void onEventMainThread(Placeholder event) {
		showInfo();
	}

	private void showInfo() {
		nicknameText.setText(UserPrefs.getNickname());
		ImageLoaderHolder.getBitmapUtils(getApplicationContext()).display(headImage, UserPrefs.getHeadImageUrl());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.myinfo_rl_head:
			startActivity(new Intent(this, ChangeHeadActivity.class));
			break;
		case R.id.myinfo_rl_nickname:
			EditText input = new EditText(this);
			input.setText(UserPrefs.getNickname());
			// The same listener object gets the EditText and is set on both the positive and
			// negative buttons.
			NameInputClickListener listener = new NameInputClickListener(this, input);
			new AlertDialog.Builder(this).setTitle(R.string.nickname).setView(input)
					.setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).show();
			break;
		}
	}

	/** Sends the new nickname; ProfileUpdateCallback stores it once the server takes it. */
	final void updateUserInfo(String nickname) {
		// Made once and reused across nickname edits.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
		// Only the nickname carries a value; the other fields are sent as null or -1.
		RequestLauncher.updateUserMessage(this, UserPrefs.getUserId(), nickname, null, null, -1, null,
				new ProfileUpdateCallback(this, nickname));
	}

	final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
