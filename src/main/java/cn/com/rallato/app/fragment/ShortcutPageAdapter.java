/*
 * Feeds a DragDropGrid with one page of two-column shortcut tiles built from the Label objects in
 * items. Each tile is a vertical layout with an icon, whose drawable id comes from Label.getCount,
 * above the label's black text, and its touches go to the activity's fragmentListener. Page
 * arguments are ignored everywhere: each method reads the single items list, and removals delete
 * from it directly.
 */
package cn.com.rallato.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.ii.bean.Label;
import cn.com.rallato.ii.view.pageddragdropgrid.DragDropGrid;
import cn.com.rallato.ii.view.pageddragdropgrid.PagedDragDropSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutPageAdapter implements PagedDragDropSource {

	/**
	 * Raw list expected to hold Label objects; the constructor starts it empty.
	 */
	ArrayList items;

	private DragDropGrid grid;
	private MainActivity activity;

	public ShortcutPageAdapter(Context context, DragDropGrid dragdropgrid) {
		// The context must be a MainActivity, since tiles use its fragmentListener; any other
		// context throws ClassCastException here.
		activity = (MainActivity) context;
		grid = dragdropgrid;
		items = new ArrayList();
	}

	/**
	 * The page number is ignored; a null list reads as empty here, though getItem and removeItem
	 * use items directly.
	 */
	private List getPageItems(int page) {
		return items != null ? items : Collections.emptyList();
	}

	private Label getItemAt(int page, int position) {
		return (Label) getPageItems(page).get(position);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public int getDragPageIndex() {
		return -1;
	}

	@Override
	public int getDropPageIndex() {
		return -1;
	}

	@Override
	public int getPageCount() {
		return 1;
	}

	@Override
	public int getPageSpan(int page) {
		return 0;
	}

	@Override
	public int getItemCount(int page) {
		return getPageItems(page).size();
	}

	@Override
	public View createPageView(int page, int position) {
		LinearLayout linearlayout = new LinearLayout(activity);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		ImageView imageview = new ImageView(activity);
		Label label = getItemAt(page, position);
		// Label.getCount supplies a drawable resource id for the tile icon.
		imageview.setImageResource(label.getCount());
		// Padding is given in pixels, not dp.
		imageview.setPadding(15, 15, 15, 15);
		linearlayout.addView(imageview);
		TextView textview = new TextView(activity);
		// The "text" tag lets code holding a tile find its label view with findViewWithTag.
		textview.setTag("text");
		textview.setText(label.getText());
		textview.setTextColor(Color.BLACK);
		textview.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The tile is made clickable and its touch events go to MainActivity.fragmentListener.
		linearlayout.setClickable(true);
		linearlayout.setOnTouchListener(activity.fragmentListener);
		linearlayout.addView(textview);
		return linearlayout;
	}

	@Override
	public void onItemDragged(int page, int dragPosition, int dropPosition) {
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	@Override
	public boolean isRemoveEnabled() {
		return true;
	}

	@Override
	public void onPageLeft(int page, int position) {
		int i = page - 1;
	}

	@Override
	public void onPageRight(int page, int position) {
		int i = page + 1;
		int j = getPageCount();
	}

	@Override
	public void removeItem(int page, int position) {
		// Removal indexes items directly; an out-of-range position throws
		// IndexOutOfBoundsException.
		items.remove(position);
	}

	@Override
	public Object getItem(int page, int position) {
		return items.get(position);
	}
}
