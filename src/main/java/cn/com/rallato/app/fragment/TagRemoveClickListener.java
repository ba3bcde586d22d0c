/*
 * Removes a selected-contact chip when it is tapped: the chip leaves the strip, its tagged Contact
 * is unselected and dropped from selectedItems, then the list redraws and the send button updates.
 */
package cn.com.rallato.app.fragment;

import android.view.View;

import cn.com.rallato.ii.contancts.Contact;

class TagRemoveClickListener implements View.OnClickListener {

	final SelectItemClickListener parent;

	TagRemoveClickListener(SelectItemClickListener selectitemclicklistener) {
		parent = selectitemclicklistener;
	}

	@Override
	public void onClick(View arg0) {
		parent.fragment.selectedContainer.removeView(arg0);
		Contact selectBean = (Contact)arg0.getTag();
		selectBean.selected = false;
		parent.fragment.selectedItems.remove(selectBean);
		parent.fragment.adapter.notifyDataSetChanged();
		parent.fragment.updateSendButton();
	}
}
