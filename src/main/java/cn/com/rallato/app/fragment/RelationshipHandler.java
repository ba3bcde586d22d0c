/*
 * Passes message 1, whose obj is the contact list built by LoadContactsRunnable and may be null,
 * to fragment.updateContacts on the thread of the handler's Looper; other codes are ignored.
 */
package cn.com.rallato.app.fragment;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class RelationshipHandler extends Handler {

	final RelationshipContactsFragment fragment;

	RelationshipHandler(RelationshipContactsFragment relationshipcontactsfragment) {
		fragment = relationshipcontactsfragment;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			fragment.updateContacts((ArrayList) message.obj);
			break;
		default:
			break;
		}
	}
}
