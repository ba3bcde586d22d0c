/*
 * Binds a list of EffectItem objects to rows inflated from filter_chooser_item, each showing a
 * title and an icon. The icon comes from the item's picture path, or from its resource id when
 * that path is empty. Rows are recycled through a ViewHolder stored as the view's tag, and the row
 * at selectedPosition is marked selected.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.EffectItem;

import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	private ArrayList items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * -1 matches no position, so no row is selected while it keeps this value.
	 */
	private int selectedPosition = -1;

	public ItemAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("rawtypes")
	public void setItems(ArrayList items) {
		// getView casts each entry to EffectItem, so the list must hold only EffectItem objects.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.filter_chooser_item, null);
			holder.icon = (BitmapImageView) convertView
					.findViewById(R.id.filter_icon);
			holder.title = (TextView) convertView.findViewById(R.id.filter_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position == selectedPosition) {
			convertView.setSelected(true);
		} else {
			convertView.setSelected(false);
		}

		EffectItem item = (EffectItem) getItem(position);
		holder.title.setText(item.title);
		if (TextUtils.isEmpty(item.picPath)) {
			holder.icon.setImageResource(item.iconRes);
		}else {
			holder.icon.setImagePath(item.picPath);
		}

		return convertView;
	}
}
