/*
 * A bare activity with no layout of its own that only records, in destroyed, that onDestroy has
 * run.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;

public class RegisterVerifyCode extends Activity {

    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }
}
