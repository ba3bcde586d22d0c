/*
 * Runnable that only calls readContacts on the activity it holds, on whichever thread runs it.
 */
package cn.com.rallato.ii.contancts;

/**
 * Reads the phone's contacts off the main thread.
 */
class AddressBookLoader implements Runnable {

    final AddressBookActivity activity;

    AddressBookLoader(AddressBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.readContacts();
    }
}
