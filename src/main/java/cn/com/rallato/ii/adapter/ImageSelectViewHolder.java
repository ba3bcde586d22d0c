/*
 * Holds a frame cell's thumbnail and checkbox so getView looks them up only once.
 */
package cn.com.rallato.ii.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;

public class ImageSelectViewHolder {
	public ImageView thumbnail;
	public CheckBox checkBox;
}
