/*
 * Final registration step: it collects a nickname, a password and a face video recorded in
 * RecordFaceActivity, then uploads them and registers the account. Clicking next checks the four
 * inputs, and uploadFace starts the face upload through ImageUploader with FaceUploadCallback.
 * submitVideo uploads the video with VideoUploadCallback, which carries the face URL, and register
 * sends everything through RequestLauncher with RegisterResponseHandler. Those callback classes
 * receive this activity, and submitVideo, register, dismissProgress and close are not private, so
 * they can call them. The "type" extra (1, 2 or 3) picks which stored third-party id and name are
 * used.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.message.ImageUploader;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.LoadingDialog;
import cn.com.rallato.ui.view.RoundVideo;

public class RegisterNamePasswordActivity extends Activity implements View.OnClickListener {

    private EditText passwordField;
    private EditText nameField;
    private RoundVideo faceView;
    private TextView passwordToggle;
    private LoadingDialog progressDialog;
    private String videoPath;// 视频
    private String faceUrl;// 截图
    private String phone;
    /**
     * Stays -1 when the "type" extra is missing; for any value other than 1 to 3, currentField
     * returns null and fillField leaves the name empty.
     */
    private int registerType = -1;

    /**
     * One progress callback shared by both the face and the video uploads.
     */
    cn.com.rallato.ii.callback.ProgressCallback listener = new RegisterListener(this);

    /**
     * The loading dialog is created once and reused; if it is already showing, this returns before
     * uploading, so repeated taps do not start a second upload.
     */
    private void uploadFace() {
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
        ImageUploader.uploadImage(faceUrl, 2,
                listener, new FaceUploadCallback(this));
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * fUrl is handed to VideoUploadCallback so the face URL stays available after the video
     * upload.
     */
    final void submitVideo(final String fUrl) {
        ImageUploader.uploadImage(videoPath, 2,
                listener, new VideoUploadCallback(this, fUrl));
    }

    /**
     * Picks the stored third-party id for the registration type; for example, 2 gives the WxId,
     * and an unknown type gives null.
     */
    private String currentField() {
        String value = null;
        switch (registerType) {
            case 1:
                value = UserPrefs.getTqId();
                break;
            case 2:
                value = UserPrefs.getWxId();
                break;
            case 3:
                value = UserPrefs.getWbId();
                break;
        }
        return value;
    }

    /**
     * The nickname and password are trimmed before sending, and the trimmed password is also given
     * to RegisterResponseHandler.
     */
    void register(final String fUrl, final String videoName) {
        String nickname = nameField.getText().toString().trim();
        String pwd = passwordField.getText().toString().trim();
        RequestLauncher.register(this,
                registerType,
                currentField(),
                nickname, pwd,
                phone, fUrl, videoName, new RegisterResponseHandler(this, pwd));
    }

    void close() {
        finish();
    }

    private void bindViews() {
        findViewById(R.id.next_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        passwordToggle = (TextView) findViewById(R.id.show_password);
        passwordToggle.setOnClickListener(this);
        faceView = (RoundVideo) findViewById(R.id.face);
        faceView.setOnClickListener(this);
        faceView.setBColor(getResources().getColor(R.color.red));
        nameField = (EditText) findViewById(R.id.name);
        passwordField = (EditText) findViewById(R.id.password);
        fillField();
    }

    /**
     * Prefills the nickname from the stored third-party account name for types 1 to 3.
     */
    private void fillField() {
        switch (registerType) {
            case 1:
                nameField.setText(UserPrefs.getTqName());
                break;
            case 2:
                nameField.setText(UserPrefs.getWxName());
                break;
            case 3:
                nameField.setText(UserPrefs.getSiaName());
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked. Both fields change only when a non-empty video path comes
        // back, and faceUrl may then be null.
        if (resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("faceurl");
            String path = data.getStringExtra("videopath");
            if (!TextUtils.isEmpty(path)) {// 头像
                videoPath = path;
                faceUrl = url;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                close();
                break;
            case R.id.next_btn:
                String name = nameField.getText().toString();
                String pwd = passwordField.getText().toString();
                // The checks run in order: name, password, video, face URL. The first empty one
                // shows its toast and stops, so an upload starts only when all four are present.
                if (TextUtils.isEmpty(name)) {
                    cn.com.rallato.ii.util.ToastUtil.show(this, 2131099738);
                    break;
                }
                if (TextUtils.isEmpty(pwd)) {
                    cn.com.rallato.ii.util.ToastUtil.show(this, 2131099737);
                    break;
                }
                if (TextUtils.isEmpty(videoPath)) {
                    cn.com.rallato.ii.util.ToastUtil.show(this, 2131099739);
                    break;
                }
                if (TextUtils.isEmpty(faceUrl)) {
                    cn.com.rallato.ii.util.ToastUtil.show(this, 2131099740);
                    break;
                }
                uploadFace();
                break;
            case R.id.show_password:
                if (passwordField.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordField
                            .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordToggle.setText(R.string.concealpwd);
                } else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    passwordToggle.setText(R.string.showpwd);
                }
                // move cursor to end
                passwordField.setSelection(passwordField.length());
                break;
            case R.id.face:// 前置摄像头视频录制
                // Request code 1; the recorded video path and face URL come back through
                // onActivityResult.
                startActivityForResult(new Intent(this, RecordFaceActivity.class), 1);
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_set_password);
        // RegisterPhoneActivity.openNameActivity sends these two extras.
        phone = getIntent().getStringExtra("phone");
        registerType = getIntent().getIntExtra("type", -1);
        bindViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (faceView != null) {
            faceView.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page-end and pause tracking pair with the start and resume calls in onResume.
        StatHelper.trackPageEnd(this, "设置昵称及密码");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "设置昵称及密码");
        StatHelper.onResume(this);
        // Playback is scheduled only once a face video exists.
        if (!TextUtils.isEmpty(videoPath)) {
            faceView.postDelayed(new ShowFaceRunnable(this), 100);
        }
    }

    /**
     * Plays the recorded video and tags the head view with the face URL.
     */
    final void showFace() {
        faceView.setUrl(videoPath);
        faceView.getHead().setTag(faceUrl);
        faceView.play();
    }
}
