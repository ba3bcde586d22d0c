/*
 * The bar listens to its own changes and forwards each new progress as a position, whether the
 * user or code moved it. Before each draw it refills the tick list it handed to its
 * TickMarkDrawable. There is one entry per reachable label, spread evenly over the padded width,
 * with the current step marked selected.
 */
package cn.com.rallato.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar that stops on labelled steps: setAdapter gives the labels, the bar's max how many of
 * them can be reached, and each step reached goes to the item click listener as its position.
 */
public class ComboSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private final List<Tick> ticks = new ArrayList<Tick>();
	private List<String> labels = new ArrayList<String>();
	private AdapterView.OnItemClickListener itemClickListener;

	public ComboSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setThumb(new CircleDrawable(context, Color.WHITE));
		setProgressDrawable(new TickMarkDrawable(new ColorDrawable(Color.TRANSPARENT), this, 5 * density, ticks,
				Color.WHITE, (int) (12 * density), false));
		setOnSeekBarChangeListener(this);
	}

	public void setAdapter(List<String> labels) {
		this.labels = labels;
		setMax(labels.size() - 1);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * The bar reaches no further than the last label. (SeekBar's constructor calls this before the
	 * labels are set.)
	 */
	@Override
	public synchronized void setMax(int max) {
		// labels is still null when the SeekBar constructor calls this, so that max passes through
		// unchanged; after setAdapter, 5 labels cap setMax(10) at 4.
		super.setMax(labels == null || labels.isEmpty() ? max : Math.min(max, labels.size() - 1));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		ticks.clear();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i <= getMax() && i < labels.size(); i++) {
			Tick tick = new Tick();
			tick.index = i;
			tick.label = labels.get(i);
			// Ticks spread evenly: width 600 with max 3 puts them at 0, 200, 400 and 600, and a
			// max of 0 puts the single tick at 0.
			tick.x = getMax() == 0 ? 0 : i * width / getMax();
			tick.selected = i == getProgress();
			ticks.add(tick);
		}
		super.onDraw(canvas);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (itemClickListener != null && progress < labels.size()) {
			// Passes no parent and gives the progress as both position and id.
			itemClickListener.onItemClick(null, this, progress, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
