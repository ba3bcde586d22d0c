/*
 * Narrows the owning ContactAdapter's list by matching each contact against the constraint and its
 * pinyin variants, then publishes the result to the list. performFiltering runs on the Filter
 * worker thread: it snapshots the full list into owner.allContacts on first use, returns that list
 * unchanged for a blank constraint, and otherwise returns the sorted matches. publishResults, on
 * the UI thread, swaps that result into owner.contacts and notifies the view, so both owner fields
 * are shared state guarded by owner.lock.
 */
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
        synchronized (owner.lock) {
            // The first run after setContacts records the shown list as the full set, so later,
            // narrower queries still search every contact rather than the previous matches.
            if (owner.allContacts == null) {
                owner.allContacts = owner.contacts;
            }
        }

        // A null or whitespace-only constraint restores the full list.
        if (constraint == null || constraint.toString().trim().length() == 0) {
            synchronized (owner.lock) {
                results.values = owner.allContacts;
                results.count = owner.allContacts.size();
            }

        } else {
            final List contacts;
            synchronized (owner.lock) {
                // Only the reference is read under the lock; the matching loop below runs outside
                // it.
                contacts = owner.allContacts;
            }

            final List matches = new ArrayList();
            String tempConstraint = constraint.toString().trim();
            for (final Object object : contacts) {
                Contact contact = (Contact) object;
                if (owner.debug) {
                    Log.d(owner.tag, "contact name =" + contact.getName());
                }

                // matchPosition gives -1 for no match; any other value is stored on the contact as
                // its match key in string form before the contact is kept.
                int position = contact.matchPosition(PinyinUtils.getPinyinVariants(tempConstraint), tempConstraint);
                if (position!=-1) {
                    contact.setMatchKey(String.valueOf(position));
                    matches.add(contact);
                }
            }
            if (owner.debug) {
                Log.e(owner.tag, "PlanetFilter=" + matches.size());
                for (Object object : matches) {
                    Contact contact = (Contact) object;
                    Log.d(owner.tag, contact.getName() + ":" + contact.getSubtitle() + ":"
                            + contact.getExtra());
                }
            }
            // Matches are sorted with the same comparator setContacts uses, so filtered rows keep
            // the same grouping order.
            Collections.sort(matches, new GroupNameComparator());
            results.values = matches;
            results.count = matches.size();
        }

        return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread and replaces the displayed list, while allContacts keeps the
        // full one.
        owner.contacts = (List) results.values;
        if (owner.contacts != null && owner.debug) {
            Log.e(owner.tag, "publishResults size=" + owner.contacts.size());
        }
        owner.notifyDataSetChanged();
    }

}
