/*
 * Handler bound to a given looper that forwards message 1's ContactsResult to the activity's
 * requestStatus; other what codes are dropped.
 */
package cn.com.rallato.ii.contancts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.proto.messages.ContactsResult;

/**
 * Sends the status request that the loader built (what 1) from the looper it is bound to.
 */
class AddressBookHandler extends Handler {

    final AddressBookActivity activity;

    AddressBookHandler(AddressBookActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // obj must be a ContactsResult; any other type throws ClassCastException on the
            // looper's thread.
            activity.requestStatus(activity, (ContactsResult) msg.obj);
        }
    }
}
