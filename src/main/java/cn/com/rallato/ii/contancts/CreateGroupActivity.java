/*
 * Hosts a RelationshipContactsFragment for choosing group members, seeded with a preselected
 * member list and a group id. createIntent packs both values, and onCreate unpacks them into the
 * fragment's fields before adding the fragment to R.id.content. Callbacks from the IM layer end
 * the fragment's sending state and its progress display. A loaded group list finishes with
 * RESULT_OK, a modified group requests its info and finishes, and loaded buddies or fans only stop
 * the progress.
 */
package cn.com.rallato.ii.contancts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.app.fragment.RelationshipContactsFragment;
import cn.com.rallato.groupavatar.AvatarMarker;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.util.StatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends IMBaseActivity implements OnClickListener, AvatarMarker {

    private RelationshipContactsFragment memberFragment;

    /**
     * members must be Serializable at runtime or the cast throws ClassCastException; null passes
     * through, and onCreate turns it into an empty list.
     */
    public static Intent createIntent(Context context, List<Contact> members, String groupId) {
        Intent newIntent = new Intent(context, CreateGroupActivity.class);
        newIntent.putExtra("memberList", (Serializable) members);
        newIntent.putExtra("groupId", groupId);
        return newIntent;
    }

    private void handleGroupCreated(GroupParams params) {
        // Only requests the group's info by its GroupID; finish() follows at once without waiting
        // for a reply.
        ImManager.getInstance().getGroupInfo(params.GroupID);
    }

    @Override
    public void onGroupModified(GroupParams params) {
        handleGroupCreated(params);
        finish();
    }

    @Override
    public void onGroupListLoaded() {
        memberFragment.dismissProgress();
        memberFragment.sending = false;
        // The result carries no data; RESULT_OK alone is what the caller receives.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBuddyListLoaded() {
        memberFragment.sending = false;
        memberFragment.dismissProgress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_with_back_btn:
            finish();
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group);
        ((TextView) findViewById(R.id.title_with_back_textview)).setText(R.string.title_contact_list);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        memberFragment = new RelationshipContactsFragment();
        List<Contact> selectedContacts = (List<Contact>) getIntent().getSerializableExtra("memberList");
        // A missing list becomes an empty one, so the fragment never receives null.
        if (null == selectedContacts) {
            selectedContacts = new ArrayList<Contact>();
        }
        memberFragment.selectedContacts = selectedContacts;
        // the group id is passed on through the fragment's search keyword field
        String groupId = getIntent().getStringExtra("groupId");
        memberFragment.searchKeyword = groupId;
        // Both fields are set before the transaction is committed, so the fragment already has
        // them when its own lifecycle starts.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content, memberFragment);
        ft.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(this, "新建群聊");
        StatHelper.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "新建群聊");
        StatHelper.onResume(this);
    }

    @Override
    public void onFansLoaded() {
        memberFragment.sending = false;
        memberFragment.dismissProgress();
    }

}
