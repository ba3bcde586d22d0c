package cn.com.rallato.app.fragment;

import android.os.Message;

import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;

import java.util.ArrayList;

/**
 * Builds the contact list and hands it to fragment.handler, so updateContacts runs on that
 * handler's thread.
 */
class LoadContactsRunnable implements Runnable {

	final RelationshipContactsFragment fragment;

	LoadContactsRunnable(RelationshipContactsFragment relationshipcontactsfragment) {
		fragment = relationshipcontactsfragment;
	}

	@Override
	public void run() {
		Object allbuddyInfo[] = ImManager.getInstance()
				.getBuddyList();
		ArrayList<Contact> contactList = null;
		// A null buddy list is still reported: the message then carries null rather than an empty
		// list, so updateContacts must accept null.
		if (allbuddyInfo != null) {
			contactList = new ArrayList<Contact>(allbuddyInfo.length);
			for (Object buddyInfo : allbuddyInfo) {
				// Every entry must be an IMSDKJni.BuddyParams or the cast throws
				// ClassCastException.
				contactList.add(ImManager.toContactBean((IMSDKJni.BuddyParams) buddyInfo));
			}
		}
		Message message = new Message();
		message.what = 1;
		message.obj = contactList;
		fragment.handler.sendMessage(message);
	}
}
