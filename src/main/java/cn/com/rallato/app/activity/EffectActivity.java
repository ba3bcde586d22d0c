/*
 * Activity with no layout or behaviour beyond the default creation.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.os.Bundle;

public class EffectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
