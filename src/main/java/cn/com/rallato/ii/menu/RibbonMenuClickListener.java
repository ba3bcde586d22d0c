/*
 * Closes the menu on any click of the view it is attached to.
 */
package cn.com.rallato.ii.menu;

import android.view.View;

class RibbonMenuClickListener implements View.OnClickListener {
    final RibbonMenuView menuView;

    RibbonMenuClickListener(RibbonMenuView view) {
        menuView = view;
    }

    @Override
    public void onClick(View view) {
        menuView.hideMenu();
    }
}
