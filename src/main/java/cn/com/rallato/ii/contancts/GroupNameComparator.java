/*
 * Compares by getName only. Names that differ only in case compare equal, so a stable sort keeps
 * their input order.
 */
package cn.com.rallato.ii.contancts;

import java.util.Comparator;

/**
 * Orders contacts by name, ignoring case, so that those of one initial stand together.
 */
public class GroupNameComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact a, Contact b) {
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
