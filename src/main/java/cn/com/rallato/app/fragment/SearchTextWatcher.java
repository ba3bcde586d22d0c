/*
 * Keeps the contacts search in step with the edit box: non-blank text turns search mode on and
 * blank text turns it off, then the trimmed text filters the adapter when one exists. Focus is
 * requested before each change.
 */
package cn.com.rallato.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final RelationshipContactsFragment fragment;

	SearchTextWatcher(RelationshipContactsFragment relationshipcontactsfragment) {
		fragment = relationshipcontactsfragment;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		if (arg0.toString().trim().length() > 0)
			fragment.setSearchMode(true);
		else
			fragment.setSearchMode(false);
		if (fragment.adapter != null)
			fragment.adapter.getFilter().filter(arg0.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
		fragment.searchEditText.requestFocus();
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
