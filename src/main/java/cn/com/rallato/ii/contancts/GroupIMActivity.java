/*
 * The adapter is refilled from ImManager's group list on each resume. Taps are routed by whether
 * the starting intent carries "select_contact". In pick mode the group is packed into a one-item
 * FileItem list under that same extra and returned as the result. Both click handlers skip the
 * header row because its item is null.
 */
package cn.com.rallato.ii.contancts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.FileItem;
import cn.com.rallato.app.R;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.adapter.GroupListAdapter;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.GroupParams;
import cn.com.rallato.ii.util.ImageLoaderHolder;

import java.util.ArrayList;

/**
 * The user's groups under a row that creates one. With "select_contact" a tapped group is
 * returned as the pick, as ContactsActivity returns a contact; otherwise the tap opens the group
 * for adding members. A long press opens the group's edit screen.
 */
public class GroupIMActivity extends Activity implements OnClickListener, OnItemClickListener,
        OnItemLongClickListener {

    private GroupListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupim);
        ((TextView) findViewById(R.id.title_with_back_textview)).setText(R.string.groupim_title);
        findViewById(R.id.title_with_back_btn).setOnClickListener(this);
        // Inflated without a parent, so its layout params come from the ListView once it is added.
        View header = LayoutInflater.from(this).inflate(R.layout.header_groupim, null);
        header.findViewById(R.id.create_group_tv).setOnClickListener(this);
        ListView groupList = (ListView) findViewById(R.id.groupim);
        // Added before setAdapter, which older Android versions require. parent.getAdapter() then
        // returns the header-wrapping adapter, whose item for the header row is the header's data,
        // null here.
        groupList.addHeaderView(header);
        // The adapter gets the shared bitmap loader built from the application context, not from
        // this activity.
        adapter = new GroupListAdapter(this, ImageLoaderHolder.getBitmapUtils(getApplicationContext()));
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(this);
        groupList.setOnItemLongClickListener(this);
    }

    /**
     * Reloads on every resume, so a group just made or grown shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every resume, and notifyDataSetChanged redraws it with the
        // new groups.
        adapter.setGroups(ImManager.getInstance().getGroupList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.create_group_tv) {
            // Passes null members and a null id, unlike the pair an existing group passes below.
            startActivity(CreateGroupActivity.createIntent(this, null, null));
        } else if (view.getId() == R.id.title_with_back_btn) {
            finish();
        }
    }

    /**
     * The header row yields no group and is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupParams group = (GroupParams) parent.getAdapter().getItem(position);
        if (group == null) {
            return;
        }
        if (getIntent().hasExtra("select_contact")) {
            // The FileItem's fields carry the group: faceUrl holds the group id, videoPath the
            // name, desc the portrait key, and type is set to 2.
            FileItem item = new FileItem();
            item.faceUrl = group.GroupID;
            item.videoPath = group.GroupName;
            item.desc = group.GroupPortraitKey;
            item.type = 2;
            ArrayList<FileItem> picks = new ArrayList<FileItem>(1);
            picks.add(item);
            // A one-element list under the same extra name that asked for the pick.
            setResult(RESULT_OK, new Intent().putExtra("select_contact", picks));
            finish();
        } else {
            // Passes the group's current members, fetched now, together with its id.
            startActivity(CreateGroupActivity.createIntent(this,
                    ImManager.getInstance().getGroupMembers(group.GroupID), group.GroupID));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-pressed group is not passed on; the edit screen starts with no extras.
        if (parent.getAdapter().getItem(position) != null) {
            startActivity(new Intent(this, EditGroupIMActivity.class));
        }
        // Returns true on every long press, header included, so the press is consumed and no click
        // follows.
        return true;
    }
}
