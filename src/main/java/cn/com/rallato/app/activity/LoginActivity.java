/*
 * Sign-in screen. Every route ends in RequestLauncher.frontLogin with a LoginProfileCallback:
 * directly from the account fields, or after a platform authorization yields an id. Platform flows
 * are asynchronous. QQ and Weibo report through listener objects, while WeChat's answer comes back
 * as a new Intent and is handled in onResp. The loading dialog is built lazily once and reused,
 * and showLoading and dismissLoading let the callbacks drive it.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.rallato.app.R;
import cn.com.rallato.app.request.RequestLauncher;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.LoadingDialog;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Logs in by account and password, or by QQ (type 1), WeChat (type 2) or Weibo (type 3). Opened
 * for a result (request 100): RESULT_OK once LoginProfileCallback has stored the profile and
 * started the IM login, and 10 when the user leaves without logging in. A platform account that
 * has no user yet goes on to register step 1 with its type.
 */
public class LoginActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

	/** The app's keys with QQ, WeChat and Weibo, registered with each platform; not in the repo. */
	private static final String QQ_APP_ID = "";
	private static final String WEIXIN_APP_ID = "";
	private static final String WEIXIN_APP_SECRET = "";
	private static final String WEIBO_APP_KEY = "";

	/**
	 * Static and replaced on every onCreate, so it refers to the instance made by the most
	 * recently created LoginActivity.
	 */
	static Tencent tencentAuth;

	IUiListener qqListener = new LoginTencentListener(this);
	private EditText accountField;
	private EditText passwordField;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The result is set before anything else, so every exit that happens before a login
		// succeeds reports 10 to the caller.
		setResult(10);
		tencentAuth = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		accountField = (EditText) findViewById(R.id.username_et);
		passwordField = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.btn_weibo).setOnClickListener(this);
		findViewById(R.id.btn_weixin).setOnClickListener(this);
	}

	/** WeChat's sign-in answer, which WXEntryActivity hands on to this screen. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true).handleIntent(intent, this);
	}

	/** The code of WeChat's sign-in answer is traded for the account; LoginSessionCallback goes on. */
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			showLoading();
			// The WeChat login type is saved before the code-for-session request starts, so it is
			// already stored when LoginSessionCallback runs.
			UserPrefs.setLoginType(2);
			// The cast holds because this screen only ever sends a SendAuth.Req to WeChat.
			RequestLauncher.getWeixinSession(this, WEIXIN_APP_ID, WEIXIN_APP_SECRET, ((SendAuth.Resp) resp).code,
					new LoginSessionCallback(this));
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.show(this, R.string.user_is_cancel);
			break;
		default:
			ToastUtil.show(this, R.string.authorize_failed);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Both fields are trimmed, so surrounding spaces never reach the server and a
			// spaces-only entry counts as empty.
			String account = accountField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtil.show(this, R.string.username_not_empty);
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.show(this, R.string.password_not_empty);
			} else {
				showLoading();
				// A type of -1 with a null openId marks a plain account login. The account string
				// also goes to the callback.
				RequestLauncher.frontLogin(this, -1, null, account, password,
						new LoginProfileCallback(this, -1, account));
			}
			break;
		case R.id.register_btn:
			startRegisterPhone(-1);
			break;
		case R.id.btn_qq:
			// QQ's result goes to the LoginListener passed here, not through onResp.
			tencentAuth.login(this, "all", new LoginListener(this, getApplicationContext()));
			break;
		case R.id.btn_weibo:
			new SsoHandler(this, new AuthInfo(this, WEIBO_APP_KEY, "", "all"))
					.authorize(new WeiboLoginListener(this));
			break;
		case R.id.btn_weixin:
			// WeChat answers later by a new Intent to this activity (onNewIntent, then onResp),
			// not through a return value.
			SendAuth.Req signIn = new SendAuth.Req();
			signIn.scope = "snsapi_userinfo";
			WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true).sendReq(signIn);
			break;
		}
	}

	final void showLoading() {
		// Built once and reused. The isShowing check below stops a second show() when several
		// callbacks call this.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage(getString(R.string.hint_loading));
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	final void dismissLoading() {
		// Does nothing if showLoading was never called.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/** Logs in as the platform account with this id; LoginProfileCallback takes the reply. */
	final void loginByPlatform(int loginType, String openId) {
		RequestLauncher.frontLogin(this, loginType, openId, null, null,
				new LoginProfileCallback(this, loginType, openId));
	}

	/** Asks Weibo for the account's screen name, which prefills the nickname on registering. */
	final void fetchWeiboUserInfo(String uid, String token) {
		// Long.parseLong throws NumberFormatException on a non-numeric uid, and nothing here
		// catches it.
		new UsersAPI(this, WEIBO_APP_KEY, new Oauth2AccessToken(uid, token)).show(Long.parseLong(uid),
				new WeiboNicknameListener(this));
	}

	/** Asks WeChat for the account's nickname (type 2), which prefills the nickname on registering. */
	final void loginWithOpenId(String accessToken, String openId) {
		RequestLauncher.getWeixinUserInfo(this, accessToken, openId, new LoginUserCallback(this));
	}

	/** Register step 1; type is the platform's login type, or -1 for a plain account. */
	final void startRegisterPhone(int type) {
		Intent intent = new Intent(this, RegisterPhoneActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
