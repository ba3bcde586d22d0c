/*
 * Shows the privacy agreement page bundled in the app's assets in a WebView, with a
 * PolicyWebViewClient attached.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.com.rallato.app.R;

public class PrivacyPolicy extends Activity {
	
	private void loadPolicyPage() {
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/ii_protocol.html");
		webView.setWebViewClient(new PolicyWebViewClient(this));
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		loadPolicyPage();
	}
	
}
