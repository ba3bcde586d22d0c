/*
 * Handler on the looper of the thread that constructs it, passing message 1's list to
 * showContacts.
 */
package cn.com.rallato.ii.contancts;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Shows on the main thread the buddies that BuddyLoadTask loaded; obj is null when none came.
 */
class ContactsListHandler extends Handler {

    final ContactsActivity activity;

    ContactsListHandler(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The raw ArrayList cast accepts null, so a null list from the loader reaches
            // showContacts as null.
            activity.showContacts((ArrayList) msg.obj);
        }
    }
}
