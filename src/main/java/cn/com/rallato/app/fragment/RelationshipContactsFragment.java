/*
 * Shows a grouped, checkable contact list for picking members, with a search header, a side index
 * bar, a strip of selected avatars and a send button that tracks the selection. onCreateView
 * inflates and wires the views once per rootView, resets the selection and loads contacts on a new
 * thread. updateContacts applies a loaded list. The click, item-click, text-watcher and handler
 * helpers all work on this fragment's package and public fields. searchKeyword decides whether
 * sending adds members or creates a new group, both here in the button state and in the click
 * listener.
 */
package cn.com.rallato.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.IMBaseActivity;
import cn.com.rallato.ii.adapter.GroupedContactAdapter;
import cn.com.rallato.ii.bean.MediaInfo;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.groupavatar.AvatarMarker;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ui.view.LoadingDialog;
import cn.com.rallato.ui.view.SideBar;
import cn.com.rallato.ii.widget.SearchField;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class RelationshipContactsFragment extends Fragment {

	View rootView;
	ListView listView;
	GroupedContactAdapter adapter;
	BitmapUtils bitmapUtils;
	private IMBaseActivity activity;
	/**
	 * The list last applied by updateContacts; a null update clears it in place.
	 */
	private List contactList;
	private View headerLayout;
	/**
	 * When this is non-empty, sending adds members under it, and updateSendButton skips its
	 * comparison with selectedContacts.
	 */
	public String searchKeyword;
	private LinearLayout emptyLayout;
	/**
	 * MediaInfo entries whose author is matched against contacts' cms ids; entries with an empty
	 * author are dropped while a list is applied.
	 */
	public List selectedContacts;
	/**
	 * The current picks; reset on every onCreateView and counted by updateSendButton.
	 */
	ArrayList selectedItems;
	LinearLayout selectedContainer;
	HorizontalScrollView selectedScroll;
	EditText searchEditText;
	private SideBar sideBar;
	private TextView sideBarHint;

	private Button sendButton;
	private TextView countText;
	LoadingDialog progressDialog;
	/**
	 * Set by the click listener while a send request is outstanding, so repeated taps do nothing.
	 */
	public boolean sending = false;
	public boolean pending = false;

	private View.OnClickListener clickListener = new RelationshipClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new SelectItemClickListener(
			this
	);

	Handler handler = new RelationshipHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must be an AvatarMarker; otherwise attaching fails with a
			// ClassCastException that names the activity.
			sendClickListener = (AvatarMarker) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnbtnSendClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (IMBaseActivity) getActivity();
		bitmapUtils = ImageLoaderHolder.getBitmapUtils(activity);
		// The selection is reset on every onCreateView, so a recreated view starts with zero items
		// selected even when rootView is reused; the avatar strip and send button below follow it.
		selectedItems = new ArrayList();
		// rootView outlives onDestroyView and is nulled only in onDestroy, so views are inflated
		// and wired at most once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_select_contact,
					container, false);
			initViews(rootView);
		}
		selectedContainer.removeAllViews();
		updateSendButton();
		// A new dialog is built on each call, bound to the current activity.
		progressDialog = new LoadingDialog(getActivity());
		progressDialog.setMessage(getResources()
				.getString(R.string.please_wait));
		loadContacts();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// After the helper call, the adapter is emptied, the list loses its adapter, and the
		// references are nulled, so a later onCreateView inflates afresh.
		CircleBitmapHelper.removeFromParent(rootView);
		if (adapter != null) {
			adapter.clear();
		}

		if (listView != null) {
			listView.setAdapter(null);
		}

		adapter = null;
		listView = null;
		selectedContainer = null;
		rootView = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Only the dialog is dismissed here; the view tree is kept for reuse.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews(View view) {
		LinearLayout selectedLayout;

		selectedScroll = (HorizontalScrollView) view
				.findViewById(R.id.selected_holder);
		selectedContainer = (LinearLayout) view
				.findViewById(R.id.selected_container);

		sendButton = (Button) view.findViewById(R.id.btn_send);
		countText = (TextView) view.findViewById(R.id.tv_count);
		sendButton.setOnClickListener(clickListener);

		listView = (ListView) view.findViewById(R.id.list);
		// Headers are added before setAdapter, which older ListView versions require.
		addHeaders(listView);
		// The adapter starts with no contacts; updateContacts fills it.
		adapter = new GroupedContactAdapter(activity, null, bitmapUtils);

		listView.setAdapter(adapter);
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		sideBarHint = (TextView) view.findViewById(R.id.tv_indicator);
		sideBarHint.setVisibility(View.INVISIBLE);

		selectedLayout = (LinearLayout) view
				.findViewById(2131558590);
		selectedLayout.setVisibility(View.VISIBLE);
		adapter.setShowCheckBox(true);
		sideBar.setVisibility(View.VISIBLE);
		sideBar.setListView(listView);
		sideBar.setAdapter(adapter);
		// searchEditText is assigned by addHeaders above, so it is already set when the side bar
		// receives it.
		sideBar.setEditText(searchEditText);
		sideBar.setTextView(sideBarHint);
		listView.setOnItemClickListener(itemClickListener);
		setupScrollListener();
	}

	private void addHeaders(ListView listView) {
		View searchLayout = LayoutInflater.from(activity).inflate(
				R.layout.header_search, null);
		listView.addHeaderView(searchLayout);

		headerLayout = LayoutInflater.from(activity).inflate(R.layout.header,
				null);
		emptyLayout = (LinearLayout) headerLayout
				.findViewById(R.id.layout_empty);
		emptyLayout.setVisibility(View.GONE);
		listView.addHeaderView(headerLayout);

		searchEditText = ((SearchField) searchLayout.findViewById(R.id.search))
				.getEditText();
		addSearchWatcher();

	}

	/**
	 * Applies a loaded list. A null list clears the current one and shows the empty header.
	 * Contacts matching a selectedContacts entry get selectable = false and selected = true.
	 */
	void updateContacts(ArrayList list) {
		if (list == null) {
			if (contactList != null) {
				contactList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			emptyLayout.setVisibility(View.VISIBLE);
			return;
		}

		contactList = list;

		// adapter is null after onDestroy, so a list that arrives late only shows the empty
		// header.
		if (contactList == null || adapter == null) {
			emptyLayout.setVisibility(View.VISIBLE);
			return;
		}

		if (contactList.size() > 0) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}

		// A match compares the contact's cms id, as text, with the entry's author. For example, 1024
		// matches "1024".
		if (selectedContacts != null && contactList.size() > 0)
			for (int i = 0; i < contactList.size(); i++) {
				for (int j = 0; j < selectedContacts.size(); j++) {
					// An entry with an empty author can never match, so it is removed from
					// selectedContacts itself.
					if (!TextUtils.isEmpty(((MediaInfo) selectedContacts.get(j)).author)) {
						if (String.valueOf(((Contact) contactList.get(i)).getCmsId())
								.equals(((MediaInfo) selectedContacts.get(j)).author)) {
							((Contact) contactList.get(i)).selectable = false;
							((Contact) contactList.get(i)).selected = true;
						}
					} else {
						selectedContacts.remove(selectedContacts.get(j));
					}
				}
			}
		adapter.setContacts(contactList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Passes the flag to the adapter's collapse setting and hides the side bar while it is true.
	 */
	void setSearchMode(boolean flag) {
		adapter.setCollapsed(flag);
		int visibility = flag ? View.GONE : View.VISIBLE;
		sideBar.setVisibility(visibility);
	}

	private void loadContacts() {
		// Nothing is loaded when onCreateView found no activity.
		if (activity != null) {
			new Thread(new LoadContactsRunnable(this)).start();
		}
	}

	private void setupScrollListener() {
		// Image loading pauses while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoaderHolder.getBitmapUtils(activity), true, true));
	}

	private void addSearchWatcher() {
		searchEditText.addTextChangedListener(new SearchTextWatcher(this));
	}

	/**
	 * The button is enabled and shows the count whenever something is picked, except when there is
	 * no keyword and the pick count equals the size of selectedContacts; e.g. with 3 preset
	 * contacts, 3 picks disables it and 4 picks enables it showing 4.
	 */
	final void updateSendButton() {
		if (selectedItems.size() > 0) {
			if (selectedContacts != null
					&& TextUtils.isEmpty(searchKeyword) == true) {
				if (selectedItems.size() == selectedContacts.size()) {
					sendButton.setEnabled(false);
					countText.setVisibility(View.INVISIBLE);
				} else {
					sendButton.setEnabled(true);
					countText.setVisibility(View.VISIBLE);
					countText.setText(String.valueOf(selectedItems.size()));
				}
			} else {
				sendButton.setEnabled(true);
				countText.setVisibility(View.VISIBLE);
				countText.setText(String.valueOf(selectedItems.size()));
			}
		} else {
			sendButton.setEnabled(false);
			countText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing before onCreateView has created the dialog.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Set in onAttach from the host activity.
	 */
	private AvatarMarker sendClickListener;
}
