/*
 * Inflates its layout into itself and starts hidden. setMenuItems parses a menu resource into
 * RibbonMenuItem entries, which the adapter shows; toggleMenu and hideMenu switch visibility and
 * play the slide animation on the container. Row and shade clicks go to listener objects that are
 * given this view. Badges are flags on the items, redrawn through the adapter.
 */
package cn.com.rallato.ii.menu;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.rallato.app.R;

import java.util.ArrayList;

/**
 * A menu that slides in from the left over the screen: a header, the items of a menu resource in
 * a list, and a shade beside them that closes it when touched. An item can show a badge dot.
 */
public class RibbonMenuView extends LinearLayout {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	/**
	 * Static, so every instance shares one list, and setMenuItems on any of them replaces the
	 * items shown by all.
	 */
	static ArrayList menuItems = new ArrayList();
	OnRibbonItemListener itemListener;
	private final View menuContainer;
	private final FrameLayout headerFrame;
	private final ListView listView;
	private final RibbonMenuAdapter adapter;

	public RibbonMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.rbm_menu, this, true);
		menuContainer = findViewById(R.id.menu_container);
		headerFrame = (FrameLayout) findViewById(R.id.rbm_headerframe);
		listView = (ListView) findViewById(R.id.rbm_listview);
		findViewById(R.id.rbm_outside_view).setOnClickListener(new RibbonMenuClickListener(this));
		listView.setOnItemClickListener(new RibbonItemClickListener(this));
		adapter = new RibbonMenuAdapter(this);
		// Starting GONE keeps isMenuOpen false until the first toggle.
		setVisibility(GONE);
	}

	public void setMenuClickCallback(OnRibbonItemListener listener) {
		itemListener = listener;
	}

	/** Reads the menu resource's items: id, title and, for an item with one, its icon on the left. */
	public void setMenuItems(int menuRes) {
		// Cleared first so a second call replaces the items instead of appending to them.
		menuItems.clear();
		try {
			XmlResourceParser parser = getResources().getXml(menuRes);
			for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
					RibbonMenuItem item = new RibbonMenuItem(this);
					item.id = parser.getAttributeResourceValue(ANDROID, "id", 0);
					int title = parser.getAttributeResourceValue(ANDROID, "title", 0);
					// A title may be a string resource or literal text; an item with neither gets
					// null text.
					item.text = title != 0 ? getResources().getString(title) : parser.getAttributeValue(ANDROID, "title");
					item.iconResId = parser.getAttributeResourceValue(ANDROID, "icon", 0);
					// Type 1 marks an item with an icon, 0 one without.
					item.type = item.iconResId != 0 ? 1 : 0;
					menuItems.add(item);
				}
			}
			parser.close();
		} catch (Exception e) {
			// Any parse failure, including an unknown resource id, becomes this exception; items
			// read before the failure stay in the list.
			throw new IllegalArgumentException("bad menu resource", e);
		}
		listView.setAdapter(adapter);
	}

	public void setMenuHeader(View header) {
		headerFrame.removeAllViews();
		headerFrame.addView(header);
	}

	public boolean isMenuOpen() {
		return getVisibility() == VISIBLE;
	}

	public void toggleMenu() {
		if (isMenuOpen()) {
			hideMenu();
		} else {
			// Made visible before the animation starts so the slide-in is drawn.
			setVisibility(VISIBLE);
			menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rbm_in_from_left));
		}
	}

	public void closeMenu() {
		hideMenu();
	}

	void hideMenu() {
		setVisibility(GONE);
		menuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rbm_out_to_left));
	}

	/** Shows the badge dot on the item with this id. */
	public void showBadge(int id) {
		setBadge(id, true);
	}

	public void hideBadge(int id) {
		setBadge(id, false);
	}

	/**
	 * Every item with a matching id changes, so duplicate ids all follow; an unknown id changes
	 * nothing but still refreshes the list.
	 */
	private void setBadge(int id, boolean shown) {
		for (Object each : menuItems) {
			RibbonMenuItem item = (RibbonMenuItem) each;
			if (item.id == id) {
				item.checked = shown;
			}
		}
		adapter.notifyDataSetChanged();
	}
}
