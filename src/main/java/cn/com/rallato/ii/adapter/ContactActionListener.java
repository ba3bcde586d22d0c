/*
 * Callback for contact rows, with one method for choosing a contact and one for tapping it.
 */
package cn.com.rallato.ii.adapter;

import cn.com.rallato.ii.contancts.Contact;

/**
 * event listener
 */
public interface ContactActionListener {

    void onContactSelected(Contact contact);

    void onContactClicked(Contact contact);

}
