/*
 * Shows the group-editing layout with a title bar whose back button closes the screen; no other
 * view is wired up here.
 */
package cn.com.rallato.ii.contancts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.rallato.app.R;

public class EditGroupIMActivity extends Activity implements OnClickListener {

    @Override
    public void onClick(View view) {
        // Only the back button is given this listener, so no other id reaches this switch.
        switch (view.getId()) {
        case R.id.title_with_back_btn:
            finish();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_char_group);
        ((TextView) findViewById(R.id.title_with_back_textview)).setText(R.string.edit_group);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
    }

}
