/*
 * Holds the views of one contacts-grid row; ContactsAdapter.getView fills it on inflation and
 * stores it on the row view, so recycled rows skip findViewById.
 */
package cn.com.rallato.app.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.ui.view.RoundVideo;

class ContactViewHolder {
	final ContactsGrid grid;

	RoundVideo videoView;

	TextView nameView;

	TextView deleteView;

	TextView badgeView;

	ImageView iconView;

	View itemView;

	ImageView avatarView;

	ContactViewHolder(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}
}
