/*
 * Reacts to a tap on a menu row by passing the item id at that position to the menu's listener, if
 * set, then hiding the menu.
 */
package cn.com.rallato.ii.menu;

import android.view.View;
import android.widget.AdapterView;

class RibbonItemClickListener implements AdapterView.OnItemClickListener {
    final RibbonMenuView menuView;

    RibbonItemClickListener(RibbonMenuView view) {
        menuView = view;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int pos, long id)
    {
        if (menuView.itemListener != null)
            menuView.itemListener.onItemSelected(((RibbonMenuItem)RibbonMenuView.menuItems.get(pos)).id);
        menuView.hideMenu();
    }
}
