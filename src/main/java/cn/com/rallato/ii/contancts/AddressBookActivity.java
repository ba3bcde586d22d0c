/*
 * Gathers the phone's contacts, sends them to a web service to learn their status, and lists
 * contacts in a ContactInviteAdapter. onCreate installs an empty adapter and calls
 * loadAddressBook, which shows a loading dialog and runs AddressBookLoader on a new thread.
 * readContacts builds an upload request from the phone contacts and posts it to requestHandler on
 * the main looper. requestStatus sends such a request to ContactsWebservice with a
 * ContactsLoadCallback. Buddy callbacks mark the matching row's buddyType as "2".
 */
package cn.com.rallato.ii.contancts;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.ii.adapter.ContactInviteAdapter;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;
import cn.com.rallato.ii.request.ContactsWebservice;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ui.view.LoadingDialog;

import com.app.proto.messages.ContactsResult;

import java.util.List;

public class AddressBookActivity extends IMBaseActivity implements OnClickListener {

    TextView titleView;

    ContactInviteAdapter adapter;

    private ListView contactList;

    private LoadingDialog loadingDialog;

    /**
     * Bound to the main looper explicitly, so messages sent from the loader thread are handled on
     * the UI thread.
     */
    private Handler requestHandler = new AddressBookHandler(this, Looper.getMainLooper());
    
    private void loadAddressBook() {
        showLoading();
        // The dialog is shown on the calling thread before the background work starts, so it is up
        // while contacts are read.
        new Thread(new AddressBookLoader(this)).start();
    }

    /**
     * The built request is handed to requestHandler with what = 1 rather than used here, so the
     * follow-up runs on the main looper. With no phone contacts, no request is built and only the
     * dialog is hidden.
     */
    final void readContacts() {
        Context context = getApplicationContext();
        ContentResolver cr =  context.getContentResolver();
        ContactManager manager = ContactManager.getInstance();
        List phones = manager.readPhoneContacts(cr);
        if (phones.size() > 0) {
            ContactsResult request = manager.buildUploadRequest(phones);
            Message msg = requestHandler.obtainMessage();
            msg.what = 1;
            msg.obj = request;
            requestHandler.sendMessage(msg);
        } else {
            hideLoading();
        }
    }

    private void showLoading() {
        // The dialog is created once and reused; show() is skipped while it is already showing, so
        // repeated loads do not stack dialogs.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void requestStatus(Context context, ContactsResult request) {
        // ContactsLoadCallback is given this activity so it can report the status result back to
        // this screen.
        ContactsWebservice.getContactsStatus(request, context, new ContactsLoadCallback(this));
    }

    @Override
    public void onBuddyParams(BuddyParams params) {
        super.onBuddyParams(params);
        // 添加好友返回，更改好友状态，通知数据源更新显示
        if (adapter != null) {
            // Stops at the first row with the returned user id; the list is refreshed even when no
            // row matches.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getContact(i).userId.equals(params.pUserId)) {
                    adapter.getContact(i).buddyType = "2";
                    break;
                }
            }
            adapter.notifyDataSetChanged();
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
        initViews();
        loadAddressBook();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(this, "通讯录");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "通讯录");
        StatHelper.onResume(this);
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.title_with_back_textview);
        titleView.setText(R.string.address_book_hint);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
        contactList = (ListView) this.findViewById(R.id.contact_list);
        // Starts with no contacts so the list already has an adapter when the background load
        // returns.
        adapter = new ContactInviteAdapter(this, null);
        contactList.setAdapter(adapter);
    }

    void close() {
        finish();
    }

}
