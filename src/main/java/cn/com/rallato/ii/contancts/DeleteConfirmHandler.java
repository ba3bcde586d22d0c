/*
 * Handler on the constructing thread's looper; any other what code is ignored.
 */
package cn.com.rallato.ii.contancts;

import android.os.Handler;
import android.os.Message;

/**
 * The delete dialog's answer: its confirm button (what 1) deletes the contact picked by the long
 * press.
 */
class DeleteConfirmHandler extends Handler {

    final ContactsActivity activity;

    DeleteConfirmHandler(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // selectedContact is read when the message is handled, so it must still hold the
            // long-pressed contact by then.
            activity.deleteContact(activity.selectedContact);
        }
    }
}
