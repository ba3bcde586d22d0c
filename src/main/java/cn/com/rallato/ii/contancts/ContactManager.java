/*
 * Lazily created singleton. readPhoneContacts turns each phone row of the address book into a
 * PhoneContact, and the build methods wrap such a list with a user id into a ContactsResult.
 * fetchContracts runs both and sends the result through ContactsWebservice, guarded by a stored
 * flag.
 */
package cn.com.rallato.ii.contancts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.com.rallato.ii.request.ContactsWebservice;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.request.RequestInfo;

import com.app.proto.messages.ContactName;
import com.app.proto.messages.ContactsResult;
import com.app.proto.messages.PhoneContact;
import com.app.proto.messages.TypeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's address book and builds the request that asks the server which numbers
 * belong to users.
 */
public class ContactManager {

    private static ContactManager instance;

    /**
     * synchronized, so threads calling at once share one instance.
     */
    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * One PhoneContact per phone number in the address book, with the name it is kept under.
     */
    public List readPhoneContacts(ContentResolver resolver) {
        List<PhoneContact> phones = new ArrayList<PhoneContact>();
        // The query returns phone rows, not people: a person with two numbers yields two entries
        // under the same name.
        Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER}, null,
                null, null);
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return phones;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            // A null name is sent as an empty first name, because protobuf setters reject null.
            phones.add(PhoneContact.newBuilder()
                    .setName(ContactName.newBuilder().setFirstName(name == null ? "" : name))
                    .addPhone(TypeValue.newBuilder().setValue(cursor.getString(1))).build());
        }
        cursor.close();
        return phones;
    }

    public ContactsResult buildUploadRequest(List phones) {
        // Uses the stored user id, while fetchContracts takes its id from the caller.
        return buildRequest(phones, UserPrefs.getUserId());
    }

    private ContactsResult buildRequest(List phones, int userId) {
        return ContactsResult.newBuilder().setUid(userId).addAllContactsList(phones).build();
    }

    /**
     * Sends the user's address book to the server once; the flag records that it got there.
     */
    public void fetchContracts(Context context, int userId) {
        // Any nonzero flag skips the upload. The flag is set only when a reply came back, so a
        // failed upload is tried again on the next call.
        if (UserPrefs.getContractsFlag() != 0) {
            return;
        }
        List phones = readPhoneContacts(context.getContentResolver());
        // An empty address book sends nothing and leaves the flag at 0.
        if (phones.size() > 0) {
            ContactsWebservice.getContactsStatus(buildRequest(phones, userId), context, new RequestCallback() {

                @Override
                public void onComplete(RequestInfo requestInfo) {
                    // Any non-null result counts as success; its content is not inspected.
                    if (requestInfo.result != null) {
                        UserPrefs.setContractsFlag(1);
                    }
                }
            });
        }
    }
}
