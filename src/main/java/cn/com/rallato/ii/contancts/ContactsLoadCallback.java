/*
 * Request callback for the address-book status query. It parses the reply bytes as a
 * ContactsResult, maps each profile to a Contact, and replaces the adapter's list.
 */
package cn.com.rallato.ii.contancts;

import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.ContactProfile;
import com.app.proto.messages.ContactsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of each address-book number: a row per number, "0" for a number with no account and
 * the server's status for a user's, whose account, nickname and head come with it.
 */
class ContactsLoadCallback implements RequestCallback {

    final AddressBookActivity activity;

    ContactsLoadCallback(AddressBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(RequestInfo requestInfo) {
        // The loading view is hidden first, so it goes away on failure too.
        activity.hideLoading();
        if (requestInfo.result == null) {
            // A null result leaves the previous list showing.
            return;
        }
        try {
            // A parse failure or a result that is not a byte array lands in the catch, and the
            // list stays as it was.
            ContactsResult result = ContactsResult.parseFrom((byte[]) requestInfo.result);
            List<Contact> contacts = new ArrayList<Contact>();
            for (ContactProfile profile : result.getResultContactsList()) {
                // The address-book name becomes the contact's name and the nickname its
                // displayName, which getDisplayName prefers when nonempty.
                Contact contact = new Contact(profile.getName());
                contact.userId = profile.getUserName();
                contact.displayName = profile.getNickname();
                contact.avatarKey = profile.getFaceUrl();
                contact.mobile = profile.getPhone();
                contact.buddyType = profile.getStatus();
                contacts.add(contact);
            }
            activity.adapter.setContacts(contacts);
            activity.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
