/*
 * Adds nothing to ContactListAdapter; it only passes the context and image loader to the parent
 * constructor.
 */
package cn.com.rallato.ii.adapter;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 联系人列表Adapter
 */
public class SimpleContactAdapter extends  ContactListAdapter{

    public SimpleContactAdapter(Context context, BitmapUtils imageLoader) {
        super(context, imageLoader);
    }


}
