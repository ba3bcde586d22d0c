package cn.com.rallato.ii.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.contancts.GroupNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class for contact adapter
 */
public abstract class ContactAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    protected Context context;

    /**
     * Records whether the last setContacts call sorted the list; subclasses read it to decide
     * whether section headers mean anything.
     */
    protected boolean sorted;

    /**
     * When true and there are two or more header views, getHeaderCount reports only one, so only
     * the first header is shown.
     */
    protected boolean collapsed = false;

    String tag = "ContactAdapter";

    boolean debug = true;

    /**
     * The list currently shown; after a filter run it is the match list rather than the full set.
     */
    List contacts;

    /**
     * The full unfiltered list, filled lazily by the first filter run and reset to null by
     * setContacts, so the next filter pass starts from the newly set list.
     */
    List allContacts;

    /**
     * Guards the swap of contacts and allContacts between the filter's worker thread and
     * setContacts.
     */
    final Object lock = new Object();

    private ContactFilter filter;

    private ArrayList headerViews = null;

    /**
     * Constructor
     * 
     * @param context a context
     * @param contacts contact objects
     */
    public ContactAdapter(Context context, List contacts) {
        this.context = context;
        this.setContacts(contacts);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /**
     * Returns null for any position outside 0..size-1 or when no list is set; positions here count
     * contacts only, without header rows.
     */
    public Contact getContact(int position) {
        return contacts != null && position >= 0 && position < contacts.size() ? (Contact) contacts
                .get(position) : null;
    }

    public void setContacts(List contacts) {
        this.setContacts(contacts, true);
    }

    public void setContacts(List contacts, boolean sort) {
        this.sorted = sort;
        // A null argument becomes an empty list, so later reads get an empty list instead of null.
        if (contacts == null) {
            contacts = new ArrayList();
        }
        synchronized (lock) {
            if (sort) {
                // Collections.sort sorts the caller's list in place before the adapter adopts it.
                Collections.sort(contacts, new GroupNameComparator());
            }
            this.contacts = contacts;
            allContacts = null;
        }
    }

    /**
     * Set collapse state, if true, without section header
     */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void clear() {
        if (contacts != null) {
            contacts.clear();
            contacts = null;
        }
        if (allContacts != null) {
            allContacts.clear();
            allContacts = null;
        }
    }

    public int getHeaderCount() {
        // Example: collapsed with three header views gives 1, so only header 0 is drawn; not
        // collapsed, the same views give 3.
        if (collapsed && headerViews != null && headerViews.size() > 1) {
            return 1;
        }
        return headerViews != null ? headerViews.size() : 0;
    }

    @Override
    public int getCount() {
        return (this.contacts == null ? 0 : this.contacts.size()) + getHeaderCount();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans contact rows in order and returns the first whose initial, upper-cased, starts
        // with the section as a char code; for section 66 ('B') it returns the first row whose
        // initial starts with b or B, or -1 if there is none.
        for (int i = 0; i < (getCount() - getHeaderCount()); i++) {
            Contact contact = getContact(i);
            if (contact.initial.substring(0, 1).toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headerCount = this.getHeaderCount();
        if (position < headerCount) {
            return (View) headerViews.get(position);
        }
        // A recycled view that is one of the header views is passed on as null, so getItemView
        // inflates a fresh row instead of reusing a header.
        return this.getItemView(position - headerCount, (headerViews == null || !headerViews
                .contains(convertView)) ? convertView : null, parent);
    }
}
