/*
 * Lists the user's friends grouped with a letter side bar, and acts as a picker when started with
 * a "select_contact" extra. Friends are reloaded on a BuddyLoadTask thread on every onResume, and
 * showContacts installs the result and dismisses the loading dialog that initViews shows. A header
 * row leads to AddFriendMainActivity, started as request 0, whose "clearfc" result hides the
 * new-fans badge. It also leads to GroupIMActivity, started as request 1 in picker mode, whose
 * result is passed straight back to this screen's caller. A long press stores selectedContact and
 * asks for confirmation through dialogHandler, and onLogoutDone later removes that contact from
 * the list.
 */
package cn.com.rallato.ii.contancts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.FileItem;
import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.app.activity.UserInfoActivity;
import cn.com.rallato.ii.adapter.GroupedContactAdapter;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ui.view.LoadingDialog;
import cn.com.rallato.ui.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends IMBaseActivity implements OnClickListener, OnItemClickListener,
        OnItemLongClickListener {

    SideBar sideBar;

    TextView letterHint;

    ListView contactList;

    View sideBarBackground;

    TextView titleView;
    
    TextView fansBadge;
    
    // 获取好友列表 的adapter
    private GroupedContactAdapter adapter;

    // 获取到的好友列表
    private List<Contact> contacts;

    private LoadingDialog loadingDialog;

    /**
     * New-fans count read from ImManager in initViews; it is passed to AddFriendMainActivity and
     * reset to 0 when that screen reports "clearfc".
     */
    private int fansCount = 0;

    /**
     * The contact last long-pressed, removed from the list in onLogoutDone; it may be null if the
     * long press hit a row with no item.
     */
    Contact selectedContact = null;

    /**
     * The current mode, one of the three values below, set in bindViews from the "select_contact"
     * extra. "single" gives 0, "multiple" gives 1, and any other value or no extras gives -1,
     * browsing.
     */
    private int selectMode = -1;

    private int modeBrowse = -1;

    private int modeSingle = 0;

    private int modeMultiple = 1;

    /**
     * 显示提示删除联系信息
     */
    Handler dialogHandler = new DeleteConfirmHandler(this);

    Handler loadHandler = new ContactsListHandler(this);

    /**
     * Sends the delete request only; the row stays in the list until onLogoutDone removes
     * selectedContact.
     */
    void deleteContact(Contact bean) {
        // 点击确定后，调用删除好友的服务
        String userId = bean.userId;
        if (null == bean || TextUtils.isEmpty(userId)) {
            return;
        }
        ImManager.getInstance().deleteBuddy(userId);
    }

    /**
     * Dismisses the loading dialog in every case. A null argument empties the shown list in place;
     * otherwise the given list replaces it and is handed to the adapter. Nothing reaches the
     * screen if the adapter has not been created yet.
     */
    void showContacts(ArrayList beans) {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (null == beans) {
            // 删除联系人
            if (contacts != null) {
                contacts.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            contacts = beans;
            if (contacts != null && adapter != null) {
                contacts.size();
                adapter.setContacts(contacts);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void bindViews() {
        sideBar = (SideBar) this.findViewById(R.id.sideBar);
        letterHint = (TextView) this.findViewById(R.id.text_dialog);
        contactList = (ListView) this.findViewById(R.id.contacts_list_view);
        sideBarBackground = this.findViewById(R.id.text_dialog_bg);
        titleView = (TextView) this.findViewById(R.id.title_with_back_textview);
        this.findViewById(R.id.title_with_back_btn).setOnClickListener(this);
        Bundle extra = getIntent().getExtras();
        // Reset to browse before the extras are read, so an unknown value keeps the screen in
        // browse mode.
        selectMode = modeBrowse;
        if (null != extra) {
            String selectExtra = extra.getString("select_contact");
            if ("single".equals(selectExtra)) {
                selectMode = modeSingle;
            } else if ("multiple".equals(selectExtra)) {
                selectMode = modeMultiple;
            }
        }
    }

    private void loadContacts() {
        new Thread(new BuddyLoadTask(this)).start();
    }

    @Override
    public void onLogoutDone() {
        // Removes the long-pressed contact from the shown list; the success toast appears even
        // when selectedContact is null.
        if (null != selectedContact) {
            if (null != contacts) {
                contacts.remove(selectedContact);
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        ToastUtil.show(this, R.string.friend_delete_success);
    }

    @Override
    public void onKickedOut() {
        ToastUtil.show(this, R.string.friend_delete_fail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the add-friend screen, whose finish() always sets result data holding
        // "clearfc".
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                boolean clearfc = bundle.getBoolean("clearfc");
                if (clearfc) {
                    // 清除粉丝,更新联系人badge
                    fansCount = 0;
                    fansBadge.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_with_back_btn:
            close();
            break;
        case R.id.imcontancts_add_friend_layout:
            Intent intent = new Intent(this, AddFriendMainActivity.class);
            intent.putExtra("fanscount", fansCount);
            startActivityForResult(intent, 0);
            break;
        case R.id.imcontancts_groupchat_layout: {
            Intent gIntent = new Intent(this, GroupIMActivity.class);
            Bundle extra = getIntent().getExtras();
            String selectExtra = null;
            if (null != extra) {
                selectExtra = extra.getString("select_contact");
            }
            // In picker mode the mode string is passed on and a result is awaited; otherwise the
            // group screen is simply opened.
            if (!TextUtils.isEmpty(selectExtra)) {
                gIntent.putExtra("select_contact", selectExtra);
                startActivityForResult(gIntent, 1);
            } else {
                startActivity(gIntent);
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contance_list_fragment);
        bindViews();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the header row added, the parent's adapter is the header-wrapping one, so positions
        // count the header and the header's item is null, which the null check skips.
        Adapter adapter = parent.getAdapter();
        Contact contact = (Contact) adapter.getItem(position);
        if (null != contact) {
            // In single mode the contact is packed into a one-element FileItem list under
            // "select_contact" and returned. name holds the thumbnail key, faceUrl the user id,
            // videoPath the display name and desc the avatar key. A tap in multiple mode does
            // nothing here.
            if (selectMode == modeSingle) {
                ArrayList<FileItem> choicesArray = new ArrayList<FileItem>(1);
                FileItem bean = new FileItem();
                bean.name = contact.avatarThumbKey;
                bean.faceUrl = contact.userId;
                bean.videoPath = contact.getDisplayName();
                bean.desc = contact.avatarKey;
                choicesArray.add(bean);
                Intent data = new Intent();
                data.putExtra("select_contact", choicesArray);
                setResult(RESULT_OK, data);
                finish();
            } else if (selectMode == modeBrowse) {
                startActivity(UserInfoActivity.createIntent(this, contact.userId));
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        Contact bean = (Contact) adapter.getItem(position);
        selectedContact = bean;
        if (null != bean) {
            SystemUtils.showDialog(this, getResources().getString(R.string.tip_remove_friend), String.format(
                    getResources().getString(R.string.delete_contact_hint), bean.getDisplayName()), 2, dialogHandler);
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(this, "联系人");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "联系人");
        StatHelper.onResume(this);
        // Reloads on every resume so that changes made on other screens show up.
        loadContacts();
    }

    protected void initViews() {
        boolean createGroup = false;
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            createGroup = bundle.getBoolean("creategroup", false);
        }
        titleView.setText(R.string.title_contact_list);
        adapter = new GroupedContactAdapter(this, null, ImageLoaderHolder.getBitmapUtils(getApplicationContext()));
        // 新的朋友
        View headerView = LayoutInflater.from(this).inflate(R.layout.simple_contancts_add_list_header, null);
        contactList.setOnItemLongClickListener(this);
        contactList.setOnItemClickListener(this);
        // The header is added before setAdapter, which older platform versions require. In
        // create-group mode there is no header and rows show check boxes; the header is still
        // inflated and bound below but never displayed.
        if (!createGroup) {
            contactList.addHeaderView(headerView);
        } else {
            adapter.setShowCheckBox(true);
        }
        contactList.setAdapter(adapter);
        sideBar.setTextView(letterHint);
        sideBar.setListView(contactList);
        sideBar.setBackground(sideBarBackground);
        sideBar.setAdapter(adapter);
        // 设置headerview中的点击事件
        headerView.findViewById(R.id.imcontancts_add_friend_layout).setOnClickListener(this);
        headerView.findViewById(R.id.imcontancts_groupchat_layout).setOnClickListener(this);
        fansBadge = (TextView) headerView.findViewById(R.id.add_new_contanct_unread_count);
        // 刷新badge
        fansCount = ImManager.getInstance().getNewFansCount();
        if (fansCount > 0) {
            fansBadge.setVisibility(View.VISIBLE);
            fansBadge.setText(String.valueOf(fansCount));
        }
        // Shown here and dismissed by showContacts once a list, or null, arrives.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    void close() {
        finish();
    }

}
