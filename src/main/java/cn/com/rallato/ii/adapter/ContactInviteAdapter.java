/*
 * Binds invite-list rows that show an avatar, a name line, a secondary line and an action button
 * whose look depends on buddyType. Address-book entries (buddyType "0") get a text invite button.
 * Other entries get an icon showing whether they are already a buddy, or no button at all on the
 * signed-in user's own row. Button taps go to an InviteClickListener created for each bind with
 * that row's contact.
 */
package cn.com.rallato.ii.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.MaskImage;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 邀请好友Adapter
 */
public class ContactInviteAdapter extends ContactAdapter {

    private BitmapUtils imageLoader;

    // 邀请文字说明
    private String formatString;

    private Resources resources;

    public ContactInviteAdapter(Context context, List contacts) {
        super(context, contacts);
        imageLoader = ImageLoaderHolder.getBitmapUtils(context.getApplicationContext());
        formatString = context.getString(R.string.invite_label_format);
        
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        // Resources are read again on each bind and kept in the field for the branches below.
        resources = context.getResources();
        Contact contact = getContact(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
            holder = new InviteViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.countText = (TextView) convertView.findViewById(R.id.count);
            holder.avatar = (MaskImage) convertView.findViewById(R.id.contact_image);
            holder.inviteButton = (TextView) convertView.findViewById(R.id.invite);
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        // The avatar is bound before branching, so a recycled row never keeps the previous
        // contact's picture.
        imageLoader.display(holder.avatar, contact.getImageUrl());
        // A new listener on each bind ties the button to this row's current contact; a recycled
        // view would otherwise keep the listener of the contact it showed before.
        View.OnClickListener listener = new InviteClickListener(this, contact);
        holder.inviteButton.setOnClickListener(listener);
        // Visibility is reset on every bind because the own-user branch hides the button, and a
        // recycled view would otherwise stay hidden.
        holder.inviteButton.setVisibility(View.VISIBLE);
        // 通迅录 0
        if ("0".equals(contact.buddyType)) {
            String inviteText = resources.getString(R.string.invite_text);
            holder.inviteButton.setText(inviteText);
            holder.nameText.setText(contact.getName());
            holder.countText.setText("");
            // Clears any icon a recycled friend row left on the button.
            holder.inviteButton.setCompoundDrawables(null, null, null, null);
        // 我的好友 1
        } else {
            holder.inviteButton.setText("");
            // The button is hidden when the contact's userId equals UserPrefs.getUsername(), that
            // is, on the signed-in user's own row.
            if (!TextUtils.isEmpty(contact.userId)
                    && contact.userId.equals(UserPrefs.getUsername())) {
                holder.inviteButton.setVisibility(View.GONE);
            } else {
                Drawable drawable;
                if (ImManager.getInstance().isBuddy(contact.userId)) {
                    drawable = resources.getDrawable(R.drawable.contact_item_has_friend);
                } else {
                    drawable = resources.getDrawable(R.drawable.contact_add_icon_normal);
                }
                // Bounds are set to 50dp by 50dp, converted to pixels, because
                // setCompoundDrawables draws a drawable only within the bounds already set on it.
                drawable.setBounds(0, 0, CircleBitmapHelper.dpToPx(holder.inviteButton.getContext(), 50.0F), 
                        CircleBitmapHelper.dpToPx(holder.inviteButton.getContext(), 50.0F));
                holder.inviteButton.setCompoundDrawables(null, null, drawable, null);
            }
            holder.nameText.setText(contact.displayName);
            // The main line shows displayName, and the secondary line formats getName() into the
            // invite_label_format string.
            holder.countText.setText(String.format(formatString, contact.getName()));
        }

        return convertView;
    }

}
