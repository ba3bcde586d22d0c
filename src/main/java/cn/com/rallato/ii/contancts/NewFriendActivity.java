/*
 * Builds the fan list once in onCreate from ImManager's fans, through the same toContactBean
 * mapping as the buddy list, and shows it with an empty view. The row button asks ImManager to add
 * the fan as a buddy. onBuddyParams, when called with a user's params, marks that user's rows as
 * buddies.
 */
package cn.com.rallato.ii.contancts;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.app.activity.UserInfoActivity;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.adapter.ContactActionListener;
import cn.com.rallato.ii.adapter.SimpleContactAdapter;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;
import cn.com.rallato.ii.util.ImageLoaderHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The new friends: the users who added this one. A fan who is no buddy yet can be added back from
 * the row's button; a row opens the fan's profile.
 */
public class NewFriendActivity extends IMBaseActivity implements OnClickListener, ContactActionListener {

    private SimpleContactAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_contance_list_fragment);
        ((TextView) findViewById(R.id.title_with_back_textview)).setText(R.string.new_friends);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
        Object[] fans = ImManager.getInstance().getFansList();
        List<Contact> contacts = new ArrayList<Contact>();
        // A null fans array gives an empty list and the empty view.
        for (int i = 0; fans != null && i < fans.length; i++) {
            contacts.add(ImManager.toContactBean((BuddyParams) fans[i]));
        }
        adapter = new SimpleContactAdapter(this, ImageLoaderHolder.getBitmapUtils(getApplicationContext()));
        adapter.setActionListener(this);
        adapter.setContacts(contacts);
        ((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);
        // The empty view is set once here; the list is not reloaded, so it shows the fans as they
        // were at creation.
        findViewById(R.id.contact_list_empty_view).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onContactSelected(Contact contact) {
        // Only non-buddies ("1") are added; on a buddy's row the button does nothing.
        if ("1".equals(contact.buddyType)) {
            ImManager.getInstance().addBuddy(contact.userId);
        }
    }

    @Override
    public void onContactClicked(Contact contact) {
        // The profile is opened by the fan's user id.
        startActivity(UserInfoActivity.createIntent(this, contact.userId));
    }

    /**
     * The fan added back is a buddy now.
     */
    @Override
    public void onBuddyParams(BuddyParams params) {
        // Every row with this user id is updated, not just the first.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getContact(i).userId.equals(params.pUserId)) {
                adapter.getContact(i).buddyType = "2";
            }
        }
        // One redraw after the loop covers all changed rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_with_back_btn) {
            finish();
        }
    }
}
