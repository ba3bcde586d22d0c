/*
 * Phone-number registration step: it requests an SMS verification code, checks the entered code,
 * and can open RegisterNamePasswordActivity with the trimmed phone and the registration type.
 * Requesting a code for a number that differs from lastPhone first checks the number through
 * RequestLauncher.checkMobile with CheckPhoneCallback. A repeat request for lastPhone goes
 * straight to startCountdown, which sends the code message. The countdown is driven by the
 * CountdownHandler made in createTimer; while countdown is above zero, clicks on the code button
 * are ignored.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ui.view.LoadingDialog;

public class RegisterPhoneActivity extends Activity implements View.OnClickListener {

    private EditText phoneField;
    private EditText codeField;
    Button sendCodeButton;
    Button nextButton;
    TextView countdownText;
    private LoadingDialog progressDialog;

    /**
     * countdown is set to 59 before the request, so further code-button clicks are ignored while
     * it stays above zero; the message request uses type 3.
     */
    final void startCountdown(final String phone) {
        countdown = 59;
        RequestLauncher.sendValidateMessage(this, 3, phone, new SendCodeCallback(
                this));
    }

    /**
     * Sends the trimmed phone and registerType, which RegisterNamePasswordActivity reads in
     * onCreate.
     */
    void openNameActivity() {
        Intent intent = new Intent(this, RegisterNamePasswordActivity.class);
        String phone = phoneField.getText().toString().trim();
        intent.putExtra("phone", phone);
        intent.putExtra("type", registerType);
        startActivity(intent);
    }

    /**
     * The loading dialog is shown before the code check is sent; dismissProgress is left to the
     * callback side.
     */
    private void verifyCode(final String vCode, final String phone) {
        showProgress();
        RequestLauncher.checkMobileMessage(this, vCode, phone,
                new CheckCodeCallback(this));
    }

    Handler timer;
    int countdown = 0;
    /**
     * requestCode compares the entered number with this; an equal number skips the checkMobile
     * call.
     */
    String lastPhone;

    private void createTimer() {
        timer = new CountdownHandler(this);
    }

    private void bindCodeField() {
        codeField = (EditText) findViewById(R.id.verifycode);
        codeField.addTextChangedListener(new CodeInputWatcher(this));
    }

    void close() {
        finish();
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused; if it is already showing, nothing more happens.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(getResources().getString(
                    2131099674));
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            if (progressDialog.isShowing()) {
                return;
            }
        }
        progressDialog.show();
    }

    protected void bindViews() {
        TextView titleText = (TextView) this.findViewById(R.id.mid_label);
        titleText.setText(R.string.register_phone_txt);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.under).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.seconds);
        phoneField = (EditText) findViewById(R.id.phone_number);
        sendCodeButton = (Button) findViewById(R.id.getcode);
        // This is the same view that received the click listener above as R.id.under.
        nextButton = (Button) findViewById(R.id.under);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bindCodeField();
        createTimer();
    }

    /**
     * For a new number, a progress dialog appears and the number is checked first, with
     * CheckPhoneCallback given that number; for lastPhone, the countdown and code request start at
     * once.
     */
    private void requestCode() {
        String phone = phoneField.getText().toString().trim();
        if (!phone.equals(lastPhone)) {
            showProgress();
            RequestLauncher.checkMobile(this, phone,
                    new CheckPhoneCallback(this, phone));
        } else {
            startCountdown(phone);
        }
    }

    private int registerType = -1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                close();
                break;
            case R.id.agreement:// 注册协议
                startActivity(new Intent(this, PrivacyPolicy.class));
                break;
            case R.id.getcode:
                String phone = phoneField.getText().toString().trim();
                // An empty phone shows an error; a code is requested only when no countdown is
                // running.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, R.string.phone_err);
                } else if (countdown <= 0) {
                    requestCode();
                }
                break;
            // The code and phone are sent for checking without an emptiness test here.
            case R.id.under:
                verifyCode(codeField.getText().toString().trim(), phoneField
                        .getText().toString().trim());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_enter_phone_num);
        registerType = getIntent().getIntExtra("type", -1);
        bindViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Removes any queued message 2 so the countdown handler gets nothing after the
            // activity is destroyed.
            timer.removeMessages(2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the page-start and resume tracking in onResume.
        StatHelper.trackPageEnd(this, "手机号注册");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "手机号注册");
        StatHelper.onResume(this);

    }
}
