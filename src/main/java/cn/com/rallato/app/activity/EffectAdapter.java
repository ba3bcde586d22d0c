/*
 * A list adapter over the EffectChecker's effects list that builds one row per effect, with a
 * cover image, an action button, a progress ring, a title and a count line. Rows are reused
 * through a ViewHolder stored in the row's tag. Each row's look follows the effect's status field
 * and the checker's mode. The action button gets the checker's itemClickListener and carries the
 * effect as its tag, so the click handler can tell which effect was pressed.
 */
package cn.com.rallato.app.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.BaseItem;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.RoundProgress;

class EffectAdapter extends BaseAdapter {
	final EffectChecker checker;
	private LayoutInflater inflater;

	public EffectAdapter(EffectChecker checker) {
		this.checker = checker;
		this.inflater = LayoutInflater.from(checker);
	}

	/**
	 * Returns null while the checker has no list; otherwise the index must be within the list's
	 * range.
	 */
	public BaseItem getEffect(int paramInt) {
		if (this.checker.effects == null)
			return null;
		return (BaseItem) this.checker.effects.get(paramInt);
	}

	public int getCount() {
		// A null list counts as zero rows, so the list shows empty instead of failing.
		return this.checker.effects == null ? 0 : this.checker.effects.size();
	}

	public Object getItem(int position) {
		return getEffect(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so an id changes whenever the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child views are looked up once; recycled rows get the same
		// views back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder(this);
			convertView = this.inflater
					.inflate(R.layout.effect_item, null);
			viewHolder.actionButton = ((Button) convertView
					.findViewById(R.id.control));
			viewHolder.imageView = ((ImageView) convertView
					.findViewById(R.id.userLogo));
			viewHolder.titleView = ((TextView) convertView
					.findViewById(R.id.cover));
			viewHolder.progressView = ((RoundProgress) convertView
					.findViewById(R.id.roundProgressBar));
			viewHolder.countView = ((TextView) convertView
					.findViewById(R.id.counts));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BaseItem effect = getEffect(position);
		if (effect != null) {
			String logoURL = null;
			// The thumbnail is requested only when the effect has a path. Without one, a recycled
			// row keeps the image it showed before.
			if (!TextUtils.isEmpty(effect.path)) {
				logoURL = StringUtils
						.buildThumbUrl(
								"http://img.mediahost.example:80/",
								effect.path);
				ImageLoaderHolder.getBitmapUtils(this.checker.getApplicationContext()).display(
						viewHolder.imageView, logoURL);
			}
			// Both views are reset first so a recycled row does not keep an older state. Status 0
			// leaves the button enabled, while 1 and 3 disable it with different labels. Any other
			// value keeps only this reset.
			viewHolder.actionButton.setVisibility(View.VISIBLE);
			viewHolder.progressView.setVisibility(View.GONE);
			// status 2 shows the progress ring instead of the button
			if (effect.status == 0) {
				viewHolder.actionButton.setText(R.string.effect_undownloaded);
				viewHolder.actionButton.setEnabled(true);
			} else if (effect.status == 1) {
				viewHolder.actionButton.setEnabled(false);
				viewHolder.actionButton.setText(R.string.effect_downloaded);
			} else if (effect.status == 2) {
				viewHolder.actionButton.setVisibility(View.GONE);
				viewHolder.progressView.setVisibility(View.VISIBLE);
			} else if (effect.status == 3) {
				viewHolder.actionButton.setEnabled(false);
				viewHolder.actionButton.setText(R.string.downloading);
			}
			viewHolder.titleView.setText(effect.cover);
			// The title and count lines appear only when the checker's mode is 1.
			viewHolder.titleView
					.setVisibility(this.checker.mode == 1 ? View.VISIBLE
							: View.GONE);
			// The count line formats the effect_type string with the effect's description.
			viewHolder.countView.setText(this.checker.getString(
					R.string.effect_type, new Object[] { effect.description }));
			viewHolder.countView
					.setVisibility(this.checker.mode == 1 ? View.VISIBLE
							: View.GONE);
		}
		// The listener and tag are set even when the effect is null, so the click handler must
		// check the tag before using it.
		viewHolder.actionButton
				.setOnClickListener(this.checker.itemClickListener);
		viewHolder.actionButton.setTag(effect);
		return convertView;
	}
}
