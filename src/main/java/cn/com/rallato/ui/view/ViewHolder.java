/*
 * Caches a list row's title and icon views between getView calls.
 */
package cn.com.rallato.ui.view;

import android.widget.TextView;

class ViewHolder {
	TextView title;
	BitmapImageView icon;
}
