/*
 * Caches a grouped contact row's views, found once when the row is inflated: section header,
 * avatar, name, mood line, selection checkbox and divider.
 */
package cn.com.rallato.ii.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View Holder to avoid {@link View#findViewById(int)} everytime
 */
class GroupedViewHolder {
    
    TextView sectionHeader;

    ImageView avatar;

    TextView nameText;

    TextView signText;

    CheckBox checkBox;
    
    View divider;

}
