package cn.com.rallato.ii.adapter;

import android.util.Log;
import android.widget.Filter;

import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.contancts.GroupNameComparator;
import cn.com.rallato.ii.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContactFilter extends Filter {

    final ContactAdapter owner;

    ContactFilter(ContactAdapter owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        if (owner.debug && constraint != null) {
            Log.d(owner.tag, "constraint=" + constraint.toString().toUpperCase());
        }
        FilterResults results = new FilterResults();
        // Filter runs this on a worker thread. The first run snapshots the full list, and later
        // runs filter that snapshot, not the already narrowed list.
        synchronized (owner.lock) {
            if (owner.filteredContacts == null) {
                owner.filteredContacts = owner.contacts;
            }
        }

        // An empty or blank constraint restores the full list.
        if (constraint == null || constraint.toString().trim().length() == 0) {
            synchronized (owner.lock) {
                results.values = owner.filteredContacts;
                results.count = owner.filteredContacts.size();
            }

        } else {
            final List contacts;
            synchronized (owner.lock) {
                contacts = owner.filteredContacts;
            }

            final List planetList = new ArrayList();
            String tempConstraint = constraint.toString().trim();
            for (final Object object : contacts) {
                Contact contact = (Contact) object;
                if (owner.debug) {
                    Log.d(owner.tag, "contact name =" + contact.getName());
                }

                // Matches against the text and its pinyin variants. -1 means no match; otherwise
                // the position is stored as the contact's match key.
                int contains = contact.matchPosition(PinyinUtils.getPinyinVariants(tempConstraint), tempConstraint);
                if (contains!=-1) {
                    contact.setMatchKey(String.valueOf(contains));
                    planetList.add(contact);
                }
            }
            if (owner.debug) {
                Log.e(owner.tag, "PlanetFilter=" + planetList.size());
                for (Object object : planetList) {
                    Contact contact = (Contact) object;
                    Log.d(owner.tag, contact.getName() + ":" + contact.getSubtitle() + ":"
                            + contact.getExtra());
                }
            }
            // Results are re-sorted by group name.
            Collections.sort(planetList, new GroupNameComparator());
            results.values = planetList;
            results.count = planetList.size();
        }

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread and replaces the displayed list, while filteredContacts keeps the
        // full one.
        owner.contacts = (List) results.values;
        if (owner.contacts != null && owner.debug) {
            Log.e(owner.tag, "publishResults size=" + owner.contacts.size());
        }
        owner.notifyDataSetChanged();
    }

}
