/*
 * WebView client for the privacy policy screen; it keeps a PrivacyPolicy reference and leaves each
 * URL loading decision to the default WebViewClient behaviour.
 */
package cn.com.rallato.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PolicyWebViewClient extends WebViewClient {
    final PrivacyPolicy policy;

    PolicyWebViewClient(PrivacyPolicy policy) {
        this.policy = policy;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

}
