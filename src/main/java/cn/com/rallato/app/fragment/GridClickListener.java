/*
 * Handles clicks on contacts-grid rows by view id: avatar, video and row taps leave edit mode,
 * move the tagged chat to the front and scroll the main screen to the top, while the delete button
 * removes its item from the grid and the IM sessions.
 */
package cn.com.rallato.app.fragment;

import android.content.Intent;
import android.view.View;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.contancts.ContactsActivity;
import cn.com.rallato.groupavatar.ImManager;

class GridClickListener implements View.OnClickListener {
	final ContactsGrid grid;

	GridClickListener(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivMessage:
		case R.id.img_video_uri: {
			String title = (String) view.getTag();
			// A null tag marks the fixed -2 entry: it opens the contact picker in single-select
			// mode, the result returning with request code 5.
			if (title == null) {
				Intent it = new Intent(grid.getActivity(),
						ContactsActivity.class);
				it.putExtra("select_contact", "single");
				grid.startActivityForResult(it, 5);
			} else {
				grid.editMode = false;
				MainActivity activity = (MainActivity) grid.getActivity();
				grid.moveToFront(title, false);
				activity.scrollToTop();
			}
			break;
		}

		case R.id.textLayout:
		case R.id.frameLayout2:
			GeoItem item = (GeoItem) view.getTag();
			if (item != null) {
				grid.editMode = false;
				MainActivity activity = (MainActivity) grid.getActivity();
				grid.moveToFront(item.title, false);
				activity.scrollToTop();
			}
			break;

		case R.id.imgDel: {
			GeoItem deletedItem = (GeoItem) view.getTag();
			// The list changes before notifyDataSetChanged so the redraw no longer includes the
			// row; the session is then deleted by the item's title.
			grid.items.remove(deletedItem);
			grid.adapter.notifyDataSetChanged();
			ImManager.getInstance().deleteSession(deletedItem.title, 1);
			break;
		}
		}
	}
}
