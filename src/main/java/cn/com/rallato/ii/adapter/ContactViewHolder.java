package cn.com.rallato.ii.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View Holder to avoid {@link View#findViewById(int)} everytime
 */
class ContactViewHolder {

    ImageView avatar;

    TextView nameText;

    /**
     * Hidden and replaced by selectedMark once the contact is selected.
     */
    View selectArea;

    View selectedMark;

}
