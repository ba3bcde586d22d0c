/*
 * Caches an invite row's avatar, name, secondary text and invite button views for reuse by
 * ContactInviteAdapter.
 */
package cn.com.rallato.ii.adapter;

import android.widget.TextView;

import cn.com.rallato.ui.view.MaskImage;

/**
 * 邀请好友ViewHolder
 */
class InviteViewHolder {

    MaskImage avatar;

    TextView nameText;

    TextView countText;

    TextView inviteButton;

}
