/*
 * Holds a group row's avatar, name and member-count views so getView looks them up only once.
 */
package cn.com.rallato.ii.adapter;

import android.widget.TextView;

import cn.com.rallato.ui.view.MaskImage;

class GroupViewHolder {
    
    MaskImage avatar;
    
    TextView nameText;
    
    TextView memberCountText;

}
