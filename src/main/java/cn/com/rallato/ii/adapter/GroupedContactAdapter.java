/*
 * Binds contact rows with an alphabetic section header above the first contact of each initial,
 * plus an optional checkbox for picking contacts. The list, its sorting and its filtering come
 * from ContactAdapter; this class only binds rows. Each row compares its contact's initial with
 * the previous row's to choose between showing the header and showing a divider.
 */
package cn.com.rallato.ii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.util.StringUtils;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Contacts list adapter that displays contact section headers
 */
public class GroupedContactAdapter extends ContactAdapter {

    private BitmapUtils imageLoader;

    // 显示选择Check
    private boolean showCheckBox = false;

    public GroupedContactAdapter(Context context, List contacts, BitmapUtils imageLoader) {
        super(context, contacts);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        GroupedViewHolder holder;
        Contact contact = this.getContact(position);
        String name = contact.getName();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_list, null);
            holder = new GroupedViewHolder();
            holder.sectionHeader = (TextView) convertView.findViewById(R.id.catalog);
            holder.avatar = (ImageView) convertView.findViewById(R.id.contact_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
            holder.signText = (TextView) convertView.findViewById(R.id.contact_sign);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_select);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (GroupedViewHolder) convertView.getTag();
        }
        // The checkbox is hidden unless showCheckBox is set, and its checked state is refreshed
        // only while shown; its enabled state always follows contact.selectable.
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        if(showCheckBox) {
            holder.checkBox.setChecked(contact.selected);
        }
        holder.checkBox.setEnabled(contact.selectable);
        String previousSortKey = null;
        String sortKey = contact.initial;
        // A header is shown on the first row and wherever initial differs, ignoring case, from
        // the previous row. With keys A, A, B, rows 0 and 2 get headers. Headers stay hidden when
        // collapsed or unsorted, because groups only sit together after sorting.
        if (position == 0) {
            int visible = collapsed || !sorted ? View.GONE : View.VISIBLE;
            holder.sectionHeader.setVisibility(visible);
            holder.sectionHeader.setText(sortKey);
            // The divider is shown exactly when the header is hidden, so every row gets one of the
            // two separators.
            if(visible == View.GONE) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            // getItemView receives indices without header rows, so position - 1 is the previous
            // contact in the list.
            Contact preContact = this.getContact(position - 1);
            previousSortKey = preContact.initial;
            // equalsIgnoreCase makes initials "a" and "A" share one section.
            if (sortKey.equalsIgnoreCase(previousSortKey)) {
                holder.sectionHeader.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
                
            } else {
                int visible = collapsed || !sorted ? View.GONE : View.VISIBLE;
                holder.sectionHeader.setVisibility(visible);
                holder.sectionHeader.setText(sortKey);
                if(visible == View.GONE) {
                    holder.divider.setVisibility(View.VISIBLE);
                } else {
                    holder.divider.setVisibility(View.GONE);
                }
            }
        }
        holder.nameText.setText(name);
        holder.signText.setText(contact.emotionMood);
        String fileKey = contact.avatarKey;
        String portraitUrl = StringUtils.buildThumbUrl("http://img.app.example:80/", fileKey);
        // The avatar URL is built from the contact's avatarKey.
        imageLoader.display(holder.avatar, portraitUrl);
        return convertView;
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setShowCheckBox(boolean showCheck) {
        this.showCheckBox = showCheck;
    }
}
