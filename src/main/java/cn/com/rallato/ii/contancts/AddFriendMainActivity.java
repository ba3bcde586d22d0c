/*
 * Entry screen for adding friends. It offers a search box that opens AddFriendSearchResultActivity
 * with the typed text, a row that opens NewFriendActivity and a row that opens
 * AddressBookActivity. The new-fans count arrives in the "fanscount" extra, is shown as a badge,
 * and is cleared once the new-friends row is used. finish() always returns RESULT_OK with a
 * "clearfc" flag, so the caller learns whether the count was cleared on this screen.
 */
package cn.com.rallato.ii.contancts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.com.rallato.app.R;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.widget.SearchField;

public class AddFriendMainActivity extends Activity implements OnClickListener {

    TextView titleView;

    EditText searchInput;

    TextView fansBadge;

    /**
     * New-fans count read from the "fanscount" extra; an absent extra gives 0, and the badge is
     * then left as laid out.
     */
    private int fansCount;

    /**
     * Becomes true only when a positive count is cleared in openNewFriends, and is reported back
     * to the caller as "clearfc".
     */
    private boolean fansCleared;

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.title_with_back_textview);
        searchInput = ((SearchField) this.findViewById(R.id.search_editText_field)).getEditText();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setEms(10);
        searchInput.setTextSize(15);
        fansBadge = (TextView) this.findViewById(R.id.add_new_contanct_unread_count);
        // Only a positive count changes the badge, e.g. 3 makes it visible with the text "3"; a
        // count of 0 leaves it untouched.
        if (fansCount > 0) {
            fansBadge.setText(String.valueOf(fansCount));
            fansBadge.setVisibility(View.VISIBLE);
        }
    }

    protected void bindListeners() {
        titleView.setText(R.string.add_contact_hint);
        searchInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key action is consumed. It returns true even for empty text, so
                // an empty search opens nothing but still uses up the key, while other actions
                // fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString();
                    if (!TextUtils.isEmpty(text)) {
                        Intent intent = new Intent(AddFriendMainActivity.this, AddFriendSearchResultActivity.class);
                        intent.putExtra("searchkey", v.getText().toString());
                        AddFriendMainActivity.this.startActivity(intent);
                    }
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.add_new_contanct_layout).setOnClickListener(this);
        findViewById(R.id.add_address_book_layout).setOnClickListener(this);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
    }

    void openNewFriends() {
        Intent intent = new Intent(this, NewFriendActivity.class);
        intent.putExtra("fanscount", fansCount);
        startActivity(intent);
        // The count is cleared after the intent is built, so NewFriendActivity still gets the
        // original "fanscount". fansCleared makes finish() ask the caller to drop its badge too.
        if (fansCount > 0) {
            fansCount = 0;
            fansCleared = true;
            ImManager.getInstance().clearNewFansCount();
            fansBadge.setVisibility(View.GONE);
        }
    }

    void openAddressBook() {
        startActivity(new Intent(this, AddressBookActivity.class));
    }

    void close() {
        finish();
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so that it reaches the caller. The title back
        // button ends here through close(), and the default back key also calls finish(), so every
        // exit reports "clearfc".
        Intent data = new Intent(this, ContactsActivity.class);
        data.putExtra("clearfc", fansCleared);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.add_address_book_layout:
            openAddressBook();
            break;
        case R.id.add_new_contanct_layout:
            openNewFriends();
            break;
        case R.id.title_with_back_btn:
            close();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friends_main_activity);
        // Read before initViews(), which needs the count to decide whether to show the badge.
        fansCount = this.getIntent().getIntExtra("fanscount", 0);
        initViews();
        bindListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(this, "添加好友");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "添加好友");
        StatHelper.onResume(this);
    }

}
