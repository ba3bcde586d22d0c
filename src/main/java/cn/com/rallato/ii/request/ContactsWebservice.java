/*
 * Sends a ContactsResult message to one fixed endpoint through MessageTask.send, passing context
 * and callback through unchanged; it keeps no state of its own.
 */
package cn.com.rallato.ii.request;

import android.content.Context;

import cn.com.rallato.request.MessageTask;
import cn.com.rallato.request.RequestCallback;

import com.app.proto.messages.ContactsResult;

/**
 * The address-book status request: the user's numbers go up, each number's status comes back.
 */
public class ContactsWebservice {

    public static void getContactsStatus(ContactsResult request, Context context, RequestCallback callback) {
        MessageTask.send("http://sns.example:9080/cms/getContactsStatus.pb", context, request, callback);
    }
}
