/*
 * Contact list adapter whose rows show an avatar, a name and a select control, and which reports
 * taps through a ContactActionListener. The adapter is the click listener for both the whole row
 * and its select area. getView stores the contact, the position and the holder as view tags on
 * each bind. onClick reads them back to tell the listener which contact was selected or clicked,
 * and to switch the select control to its selected mark.
 */
package cn.com.rallato.ii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.util.StringUtils;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Contact adapter
 */
public class ContactListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * setContacts stores the list by reference without notifying the view, so a refresh needs a
     * separate notifyDataSetChanged call.
     */
    private List contacts;

    private Context context;

    private BitmapUtils imageLoader;

    private ContactActionListener actionListener;

    public ContactListAdapter(Context context, BitmapUtils imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public Contact getContact(int position) {
        // Returns null for a negative position or when no list is set.
        return position >= 0 && contacts != null ? (Contact) contacts.get(position) : null;
    }

    public void setActionListener(ContactActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setContacts(List contacts) {
        this.contacts = contacts;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        return getContact(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        Contact contact = this.getContact(position);
        String name = contact.getName();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contct, null);
            holder = new ContactViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.contact_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
            holder.selectArea = convertView.findViewById(R.id.contact_btn);
            holder.selectedMark = convertView.findViewById(R.id.contact_selected_btn);
            // Listeners are attached only when a row is first inflated; recycled rows keep them,
            // and the tags set on each bind below tell onClick which contact the row now shows.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
            holder.selectArea.setOnClickListener(this);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // Set on every bind: the row holds its contact under tag_contact, and the select area
        // holds the position as its plain tag and the holder under contact_btn, all read back by
        // onClick.
        convertView.setTag(R.id.tag_contact, contact);
        holder.selectArea.setTag(position);
        holder.selectArea.setTag(R.id.contact_btn, holder);
        // buddyType "2" shows the selected mark in place of the select control; any other value
        // shows the control, which also resets rows recycled from a selected contact.
        if ("2".equals(contact.buddyType)) {
            holder.selectArea.setVisibility(View.GONE);
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMark.setVisibility(View.GONE);
            holder.selectArea.setVisibility(View.VISIBLE);
        }
        holder.nameText.setText(name);
        String fileKey = contact.avatarKey;
        // The avatar address is a thumbnail URL that StringUtils.buildThumbUrl builds from a fixed
        // image host and the contact's avatarKey.
        String portraitUrl = StringUtils.buildThumbUrl("http://img.app.example:80/", fileKey);
        imageLoader.display(holder.avatar, portraitUrl);
        return convertView;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // A tap on the select area reports onContactSelected for the contact at its tagged
        // position, then switches that row to the selected mark directly, without a rebind.
        switch (view.getId()) {
            case R.id.contact_btn: {
                if (actionListener != null) {
                    actionListener.onContactSelected(this.getContact((Integer) view.getTag()));
                }
                ContactViewHolder holder = (ContactViewHolder) view.getTag(R.id.contact_btn);
                holder.selectArea.setVisibility(View.GONE);
                holder.selectedMark.setVisibility(View.VISIBLE);

            }
                break;

        }
        // Only the row carries tag_contact, not the select area, so a select tap does not also
        // fire onContactClicked.
        if (view.getTag(R.id.tag_contact) != null) {
            Contact contact = (Contact) view.getTag(R.id.tag_contact);
            if (actionListener != null) {
                actionListener.onContactClicked(contact);
            }
        }
    }

}
