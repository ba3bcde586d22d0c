/*
 * Binds the ContactsGrid item list to grid rows, one GeoItem per row, through a ContactViewHolder
 * kept on each row view under the R.id.textLayout tag. The item's sizeIndex picks how the row is
 * drawn: -2 is a fixed entry, 1 and 2 refresh an avatar thumbnail (2 also shows group info), and
 * 100 is a share target with a fixed icon. Listeners, the delete button and the shake animation
 * follow the grid's clickMode and editMode flags, so changing those flags needs
 * notifyDataSetChanged to reach the rows.
 */
package cn.com.rallato.app.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.RoundVideo;

class ContactsAdapter extends BaseAdapter {

	final ContactsGrid grid;
	/**
	 * Reassigned on every getView call to the row being bound, so it holds no lasting per-row
	 * state.
	 */
	ContactViewHolder holder;

	ContactsAdapter(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}

	public GeoItem getContactAt(int position) {
		return (GeoItem) grid.items.get(position);
	}

	@Override
	public int getCount() {
		return grid.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getContactAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		FragmentActivity activity = grid.getActivity();
		GeoItem contactBean = getContactAt(position);
		// A fresh row inflates the layout and looks its views up once; a recycled row reuses the
		// holder stored on it at the end of the previous getView.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.main_tab_messages_item, null);
			holder = new ContactViewHolder(grid);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.ivMessage);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.toUserName);
			holder.deleteView = (TextView) convertView
					.findViewById(R.id.imgDel);
			holder.badgeView = (TextView) convertView
					.findViewById(R.id.badgeView);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.cortanaLayout);
			holder.videoView = (RoundVideo) convertView
					.findViewById(R.id.img_video_uri);
			holder.itemView = convertView
					.findViewById(R.id.frameLayout2);
		} else {
			holder = (ContactViewHolder) convertView
					.getTag(R.id.textLayout);
		}
		// Cleared first so a recycled row never keeps the loader set for an earlier sizeIndex 2
		// item; only case 2 sets it again.
		holder.videoView.setImgLoder(null);
		// The -2 entry returns early, so it never gets listeners, a badge or the edit-mode shake;
		// those of a recycled row's item view are cleared. Its null avatar tag sends clicks to the
		// contact picker.
		if (contactBean.sizeIndex == -2) {
			holder.nameView.setText(R.string.cortana);
			holder.deleteView.setVisibility(View.GONE);
			holder.badgeView.setVisibility(View.GONE);
			holder.avatarView.setOnClickListener(grid.clickListener);
			holder.avatarView.setTag(null);
			holder.videoView.setUrl("");
			holder.avatarView.setImageResource(R.drawable.chat_cortana);
			holder.itemView.setOnTouchListener(null);
			holder.itemView.setOnClickListener(null);
			holder.itemView.setOnLongClickListener(null);
			holder.itemView.setTag(null);
			convertView.setTag(R.id.textLayout, holder);
			convertView.setTag(contactBean);
			convertView.findViewById(R.id.notoficationStatus).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.cortanaLayout).setVisibility(
					View.GONE);
			convertView.clearAnimation();
			return convertView;
		}
		holder.avatarView.setClickable(false);
		holder.avatarView.setOnTouchListener(null);
		// The note becomes a cache path shown as the video URL; cases 2 and 100 overwrite it with
		// an empty URL.
		String avatar = contactBean.note;
		avatar = StringUtils.buildCachePath(avatar);
		holder.videoView.setUrl(avatar);
		holder.videoView.setGroupInfo("");
		// Built from subtitle on the image host base; case 2 uses it as the group face and cases 1
		// and 2 store it as the avatar tag.
		String thumbUrl = StringUtils.buildThumbUrl("http://img.example:80/",
				contactBean.subtitle);
		switch (contactBean.sizeIndex) {
		case 2:
			holder.videoView.setImgLoder(grid.bitmapUtils);
			holder.videoView.setGroupInfo(contactBean.title);
			holder.videoView.setUrl("");
			holder.videoView.setFace(thumbUrl);
			// group items also refresh the avatar like single chats
		case 1:
			// The avatar tag remembers the last thumbnail bound to this row; when it matches, the
			// row already shows this contact and the reset is skipped, so a playing video is not
			// interrupted by a redraw.
			if (thumbUrl.equals(holder.avatarView.getTag()))
				break;
			holder.avatarView.setTag(thumbUrl);
			// A playing video is completed before reset, and the item view's scale is put back to
			// 1.
			if (holder.videoView.playing)
				holder.videoView.complete();
			holder.itemView.setScaleX(1.0F);
			holder.itemView.setScaleY(1.0F);
			holder.videoView.reset();
			break;

		case 100:
			int label = R.drawable.ic_launcher;
			// The share target's text picks its icon; text that matches none of the four keeps the
			// launcher icon.
			if ("微博".equals(contactBean.text)) {
				label = R.drawable.main_tab_item_weibo;
			} else if ("QQ空间".equals(contactBean.text)) {
				label = R.drawable.main_tab_item_qzone;
			} else if ("微信好友".equals(contactBean.text)) {
				label = R.drawable.main_tab_item_wxfriends;
			} else if ("朋友圈".equals(contactBean.text)) {
				label = R.drawable.main_tab_item_wxgroup;
			}
			holder.avatarView.setImageResource(label);
			holder.videoView.setUrl("");
			break;

		default:
			break;
		}
		holder.nameView.setText(TextUtils.isEmpty(contactBean.text) ? ""
				: contactBean.text);
		// A rank of "0" hides the badge; any other rank must parse as an integer, and values above
		// 99 are capped, e.g. "150" shows "99+" while "42" shows "42".
		if ("0".equals(contactBean.rank)) {
			holder.badgeView.setVisibility(View.GONE);
		} else {
			holder.badgeView.setVisibility(View.VISIBLE);
			if (Integer.valueOf(contactBean.rank).intValue() > 99) {
				holder.badgeView.setText("99+");
			} else {
				holder.badgeView.setText(contactBean.rank);
			}
		}
		convertView.setTag(R.id.textLayout, holder);
		// GridClickListener reads the GeoItem from the item view's plain tag; the video view rides
		// along under the R.id.video_view key.
		holder.itemView.setTag(R.id.video_view, holder.videoView);
		holder.itemView.setTag(contactBean);
		// Share targets never show delete; other rows hand their item to the delete button for the
		// imgDel click and show it only in edit mode.
		if (contactBean.sizeIndex != 100) {
			holder.deleteView.setTag(contactBean);
			holder.deleteView.setOnClickListener(grid.clickListener);
			holder.deleteView.setVisibility(grid.editMode ? View.VISIBLE
					: View.GONE);
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}
		// In click mode rows get click and long-click listeners, a long click entering edit mode;
		// otherwise only the grid's touch listener receives events.
		if (grid.clickMode) {
			holder.itemView.setOnTouchListener(null);
			holder.itemView.setOnLongClickListener(grid.longClickListener);
			holder.itemView.setOnClickListener(grid.clickListener);
		} else {
			holder.itemView.setOnClickListener(null);
			holder.itemView.setOnLongClickListener(null);
			holder.itemView.setOnTouchListener(grid.touchListener);
		}
		// updateItemView runs only outside edit mode; in edit mode the row shakes instead.
		if (!grid.editMode) {
			convertView.clearAnimation();
			grid.updateItemView(contactBean, convertView, false);
		} else if (contactBean.sizeIndex != 100)
			convertView.startAnimation(grid.createRotateAnimation());
		else
			convertView.clearAnimation();
		return convertView;
	}
}
