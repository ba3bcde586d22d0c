/*
 * Holds the user's settings screen: three switches backed by UserPrefs, a logout button, an update
 * check and links to the password and profile screens. Logout takes two steps: requestLogout shows
 * a loading dialog and sends the server request, and logout() then tears down the local session
 * and opens LoginActivity with request code 100. onActivityResult relays that login screen's
 * result to this activity's caller and then closes the screen.
 */
package cn.com.rallato.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.rallato.app.AppInfo;
import cn.com.rallato.app.R;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.parcel.ChainedOptions;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.update.UpdateChecker;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.LoadingDialog;
import cn.com.rallato.ii.widget.SlideSwitch;
import de.greenrobot.event.EventBus;

public class SettingsActivity extends FragmentActivity implements OnClickListener {

    /**
     * Each switch is loaded from UserPrefs in onCreate and gets its own listener object that is
     * handed this activity.
     */
    SlideSwitch notifySwitch, vibrateSwitch, soundSwitch;
    private LoadingDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_activity_settings);

        notifySwitch = (SlideSwitch) findViewById(R.id.swipe_notification);
        soundSwitch = (SlideSwitch) findViewById(R.id.swipe_sound);
        vibrateSwitch = (SlideSwitch) findViewById(R.id.swipe_vibrate);

        View logoutView = findViewById(R.id.logout);
        logoutView.setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.checkupdate).setOnClickListener(this);
        findViewById(R.id.modifypass).setOnClickListener(this);
        findViewById(R.id.personal_data).setOnClickListener(this);

        // Initializing the states
        vibrateSwitch.setState(UserPrefs.isVibrateEnabled());
        soundSwitch.setState(UserPrefs.isSoundEnabled());
        // The stored flag means "disabled", so the switch shows its inverse: a stored true turns
        // the switch off.
        notifySwitch.setState(!UserPrefs.isNotifyDisabled());

        // Listeners are attached after setState, so setting the first states does not go through
        // these listeners.
        this.notifySwitch.setSlideListener(new NotifySwitchListener(this));

        this.soundSwitch.setSlideListener(new SoundSwitchListener(this));

        this.vibrateSwitch.setSlideListener(new VibrateSwitchListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with trackPageStart in onResume under the same page label, so each visible span is
        // counted once.
        StatHelper.trackPageEnd(this, "设置");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "设置");
        StatHelper.onResume(this);
    }

    /**
     * Not private, so code in this package can close the dialog; with no dialog made yet it does
     * nothing.
     */
    final void dismissDialog() {
        if (null != progressDialog)
            progressDialog.dismiss();
    }

    /**
     * Creates the dialog on first use and reuses it; if it is already showing it returns early, so
     * repeated logout taps never stack show calls.
     */
    private void showDialog() {
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(SettingsActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (progressDialog.isShowing()) {
            return;
        }
        progressDialog.show();
    }

    private void requestLogout() {
        showDialog();
        // The server logout is asynchronous; LogoutCallback is given this activity to report the
        // outcome.
        RequestLauncher.logout(getApplicationContext(), UserPrefs.getUserId(), new LogoutCallback(this));
    }

    final void showMessage() {
        ToastUtil.show(this, R.string.setting_not_latest_version);
    }

    /**
     * Local teardown runs in order: IM session first, then a ChainedOptions carrying null posted
     * on the default EventBus for subscribers, then stored user info cleared. LoginActivity then
     * opens with request code 100, which onActivityResult matches.
     */
    protected void logout() {

        ImManager.getInstance().logout(getApplicationContext());

        EventBus.getDefault().post(new ChainedOptions(null));

        UserPrefs.clearUserInfo();

        startActivityForResult(new Intent(this, LoginActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 100 is handled: RESULT_OK or 10 is passed back to this
        // activity's caller, any other code leaves the result unset, and the screen finishes in
        // every case.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else if (resultCode == 10) {
                setResult(10);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout) {
            requestLogout();

        } else if (v.getId() == R.id.back) {
            finish();

        } else if (v.getId() == R.id.checkupdate) {
            // os=1 is fixed; the version name and AppInfo.channel fill the two placeholders in
            // that order.
            String endpoint = String.format("http://sns.example:10080/wbportal/soft/select_version.do?os=1&version=%s&channelId=%s", AppInfo.versionName, AppInfo.channel);
            // UpdateChecker queries that endpoint; UpdateCheckCallback receives this activity for
            // its reply.
            UpdateChecker.show(this, endpoint, new UpdateCheckCallback(this));

        } else if (v.getId() == R.id.modifypass) {
            startActivity(new Intent(this, ChangePswActivity.class));

        } else if (v.getId() == R.id.personal_data) {
            startActivity(new Intent(this, MyInfoActivity.class));
        }
    }
}
