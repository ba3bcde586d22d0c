/*
 * Converts the IM engine's buddy array into Contacts and posts them as message 1 to loadHandler,
 * which delivers them on that handler's own thread.
 */
package cn.com.rallato.ii.contancts;

import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.imsdkjni.IMSDKJni.BuddyParams;

import java.util.ArrayList;

/**
 * Loads the buddy list off the main thread and hands it to the activity's loadHandler.
 */
class BuddyLoadTask implements Runnable {

    final ContactsActivity activity;

    BuddyLoadTask(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Object[] buddies = ImManager.getInstance().getBuddyList();
        // Stays null when the engine returns no array, and the null is still sent. An empty array
        // gives an empty list instead.
        ArrayList<Contact> contacts = null;
        if (buddies != null) {
            contacts = new ArrayList<Contact>(buddies.length);
            for (Object buddy : buddies) {
                // Each element is cast to BuddyParams before mapping.
                contacts.add(ImManager.toContactBean((BuddyParams) buddy));
            }
        }
        activity.loadHandler.obtainMessage(1, contacts).sendToTarget();
    }
}
