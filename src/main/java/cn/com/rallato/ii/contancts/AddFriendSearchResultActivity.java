/*
 * Searches for users by the "searchkey" extra and lists the matches, so the user can send a friend
 * request or open a profile. onCreate shows a loading dialog, which starts the search through
 * ImManager. The matches are collected in onDisconnected, which drops entries with no id and the
 * signed-in user, then either builds the list adapter or shows the empty view. Add requests go out
 * only for rows whose buddyType is "1", and a later buddy callback with the same user id sets that
 * row to "2". loadingDialog also marks the screen as live: onDestroy nulls it, so results that
 * arrive later are ignored.
 */
package cn.com.rallato.ii.contancts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.app.activity.UserInfoActivity;
import cn.com.rallato.ii.adapter.ContactActionListener;
import cn.com.rallato.ii.adapter.SimpleContactAdapter;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AddFriendSearchResultActivity extends IMBaseActivity implements OnClickListener, ContactActionListener {

    private ListView resultList;

    private String searchKeyword;

    private SimpleContactAdapter resultAdapter;

    private List<Contact> results;

    private LinearLayout emptyView;

    private String emptyHint = "";

    private LoadingDialog loadingDialog;

    /**
     * Creates the dialog on first use. If the dialog already exists and is showing, it returns
     * early without starting another search, so repeated calls do not send duplicate requests;
     * otherwise it shows the dialog and then starts the search.
     */
    private void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(getResources().getString(R.string.loading_hint));
            loadingDialog.setCanceledOnTouchOutside(false);
        } else {
            if (loadingDialog.isShowing()) {
                return;
            }
        }
        loadingDialog.show();
        // show the loading dialog
        searchUsers();
    }

    private void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onContactSelected(Contact contact) {
        if (null == contact) {
            return;
        }
        // Only rows of buddyType "1" send an add request; a selection of any other type is
        // ignored.
        if ("1".equals(contact.buddyType)) {
            addFriend(contact);
        }
    }

    @Override
    public void onBuddyParams(BuddyParams params) {
        super.onBuddyParams(params);
        // 添加好友返回，更改好友状态，通知数据源更新显示
        if (resultAdapter != null) {
            // Stops at the first row with the returned user id; the list is refreshed even when no
            // row matches.
            for (int i = 0; i < resultAdapter.getCount(); i++) {
                if (resultAdapter.getContact(i).userId.equals(params.pUserId)) {
                    resultAdapter.getContact(i).buddyType = "2";
                    break;
                }
            }
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onContactClicked(Contact contact) {
        if (null == contact) {
            return;
        }
        // 进入用户个人主页
        startActivity(UserInfoActivity.createIntent(this, contact.userId));
    }

    public void addFriend(Contact contact) {
        if (null != contact && !TextUtils.isEmpty(contact.userId)) {
            ImManager.getInstance().addBuddy(contact.userId);
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
        // A null dialog means onDestroy has run, so no list is built for a destroyed screen;
        // hideLoading then does nothing.
        if (null != loadingDialog) {
            Object[] allObj = ImManager.getInstance().getSearchContacts();
            results = new ArrayList<Contact>();
            // Each search entry becomes a Contact and is kept only if its id and the signed-in
            // username are both non-empty and differ. For example, if the only match is the user
            // themself, results ends up empty and the empty view is shown.
            for (Object obj : allObj) {
                Contact c = ImManager.toContactBean((BuddyParams) obj);
                String searchId = c.userId;
                String userId = UserPrefs.getUsername();
                if (!TextUtils.isEmpty(searchId) && !TextUtils.isEmpty(userId) && !searchId.equals(userId)) {
                    results.add(c);
                }
            }
            if (results.size() > 0) {
                // A fresh adapter is built for each result set, so earlier rows are replaced
                // rather than appended.
                resultAdapter = new SimpleContactAdapter(AddFriendSearchResultActivity.this,
                        ImageLoaderHolder.getBitmapUtils(getApplicationContext()));
                resultAdapter.setActionListener(AddFriendSearchResultActivity.this);
                resultList.setAdapter(resultAdapter);
                resultAdapter.setContacts(results);
                emptyView.setVisibility(View.GONE);
            } else if (results.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(emptyHint)) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
        hideLoading();
    }

    @Override
    public void onLoginFailed() {
        hideLoading();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 4, a RESULT_OK carrying a true "ISMYFRIEND" marks the row at position
        // "from" (0 if absent) as buddyType "2".
        if (requestCode == 4) {
            if (resultCode == RESULT_OK && null != data) {
                boolean friend = data.getBooleanExtra("ISMYFRIEND", false);
                if (friend) {
                    if (resultAdapter != null) {
                        resultAdapter.getContact(data.getIntExtra("from", 0)).buddyType = "2";
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
        setContentView(R.layout.simple_contance_list_fragment);
        searchKeyword = getIntent().getStringExtra("searchkey");
        initViews();
        showLoading();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that a search result arriving later skips the list
        // update in onDisconnected.
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(this, "搜索用户");
        StatHelper.onPause(this);
        // Hides the dialog when leaving the screen; only onCreate shows it, so it does not come
        // back on resume.
        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "搜索用户");
        StatHelper.onResume(this);
    }

    protected void initViews() {
        ((TextView) findViewById(R.id.title_with_back_textview)).setText(R.string.add_contact_hint);
        resultList = (ListView) this.findViewById(R.id.contact_list);
        emptyView = (LinearLayout) this.findViewById(R.id.contact_list_empty_view);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
    }

    void close() {
        finish();
    }

    public void searchUsers() {
        // An empty or missing keyword sends no search, so the dialog stays up until the screen
        // pauses or a callback hides it.
        if (!TextUtils.isEmpty(searchKeyword)) {
            ImManager.getInstance().searchContact(searchKeyword);
        }
    }
}
