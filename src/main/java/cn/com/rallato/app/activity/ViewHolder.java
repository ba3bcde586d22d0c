/*
 * A per-row cache of an effect list row's child views. EffectAdapter fills it once when the row is
 * inflated and reads it back from the row's tag when the row is reused.
 */
package cn.com.rallato.app.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.rallato.ui.view.RoundProgress;

class ViewHolder {
	final EffectAdapter adapter;
    
	public TextView countView;
	public Button actionButton;
	public ImageView imageView;
	public TextView titleView;
	public RoundProgress progressView;
	
	ViewHolder(EffectAdapter adapter) {
		this.adapter = adapter;
	}
}
