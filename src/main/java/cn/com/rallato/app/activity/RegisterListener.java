/*
 * Progress callback for RegisterNamePasswordActivity whose onProgress ignores every update, so
 * nothing is displayed.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.ii.callback.ProgressCallback;

class RegisterListener implements ProgressCallback {
    final RegisterNamePasswordActivity activity;

    RegisterListener(RegisterNamePasswordActivity registernamepasswordactivity) {
        activity = registernamepasswordactivity;
    }

    @Override
    public void onProgress(long current, long total, String text) {
        
    }
}
