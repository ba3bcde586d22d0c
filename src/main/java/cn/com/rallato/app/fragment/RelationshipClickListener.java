/*
 * Handles the send button of the relationship contacts picker. With a network and no send in
 * progress, it sets the sending flag, then checks that selectedContacts exists. A non-empty search
 * keyword adds the selected items as members; without a keyword, two or more selected items create
 * a temporary group. The progress dialog is shown first if it is not already up.
 */
package cn.com.rallato.app.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.rallato.app.R;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.util.NetworkUtils;

class RelationshipClickListener implements View.OnClickListener {
    final RelationshipContactsFragment fragment;

    RelationshipClickListener(RelationshipContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                if (NetworkUtils.isNetworkAvailable(this.fragment.getActivity().getApplicationContext())) {
                    if (!fragment.sending) {
                        fragment.sending = true;
                        if (fragment.selectedContacts != null) {
                            if (!TextUtils.isEmpty(fragment.searchKeyword)) {
                                if (!fragment.progressDialog.isShowing()) {
                                    fragment.progressDialog.show();
                                    Log.e("ContactsFragment", " mProgressDialog show : " + System.currentTimeMillis());
                                }
                                ImManager.getInstance().addMembers(fragment.selectedItems, fragment.searchKeyword, fragment.getActivity());
                            } else {
                                if (fragment.selectedItems != null && fragment.selectedItems.size() >= 2) {
                                    if (!fragment.progressDialog.isShowing()) {
                                        fragment.progressDialog.show();
                                    }
                                    // With fewer than two picks, no group is created and the
                                    // sending flag is released here so that a later tap can try
                                    // again.
                                    ImManager.getInstance().createTempGroup(fragment.selectedItems, fragment.getActivity());
                                } else {
                                    fragment.sending = false;
                                }
                            }
						}
					}
                }
                break;

            default:
                break;
        }
    }
}
