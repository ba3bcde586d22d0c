/*
 * Toggles a contact's selection when its row is tapped. Selecting adds a 46dp avatar chip tagged
 * with the Contact to the selected strip and the contact to selectedItems; deselecting removes
 * both. The checkbox, the contact's selected flag and the send button then follow, and the chip's
 * TagRemoveClickListener undoes a selection from the strip side.
 */
package cn.com.rallato.app.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.MaskImage;

class SelectItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {
	final RelationshipContactsFragment fragment;

	SelectItemClickListener(RelationshipContactsFragment relationshipcontactsfragment) {
		fragment = relationshipcontactsfragment;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position,
			long l) {
		// Header rows shift click positions, so their count is subtracted to get the adapter
		// index, e.g. with one header a tap at 3 is contact 2; a tap on a header goes negative and
		// is ignored.
		position -= fragment.listView.getHeaderViewsCount();
		if (position >= 0) {
			Contact selectBean = fragment.adapter.getContact(position);
			if (selectBean != null && selectBean.selectable) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_select);
				// The checkbox state before the toggle decides the branch; findViewWithTag finds
				// the chip that was tagged with this same Contact.
				if (checkBox.isChecked()) {
					fragment.selectedContainer.removeView(fragment.selectedContainer
							.findViewWithTag(selectBean));
					fragment.selectedItems.remove(selectBean);
				} else {
					MaskImage img_avatar = new MaskImage(fragment.getActivity());
					img_avatar.setTag(selectBean);
					img_avatar.setOnClickListener(new TagRemoveClickListener(this));
					String thumb = StringUtils.buildThumbUrl("http://img.example:80/", selectBean.avatarKey);
					fragment.bitmapUtils.display(img_avatar, thumb);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							CircleBitmapHelper.dpToPx(fragment.getActivity(), 46.0F), CircleBitmapHelper.dpToPx(fragment.getActivity(), 46.0F));
					params.rightMargin = CircleBitmapHelper.dpToPx(fragment.getActivity(), 5.0F);
					fragment.selectedContainer.addView(img_avatar, params);
					// The 300 ms delay gives the new chip time to be laid out before
					// ScrollToEndRunnable reads the container's measured width.
					fragment.selectedContainer.postDelayed(new ScrollToEndRunnable(this),
							300);
					fragment.selectedItems.add(selectBean);
				}
				// Both values come from the old checked state, so the flag and the checkbox flip
				// together.
				selectBean.selected = !checkBox.isChecked();
				checkBox.setChecked(!checkBox.isChecked());
				fragment.updateSendButton();
			}
		}
	}
}
