/*
 * Holds one menu entry's id, label, icon, type, check state and cached row view.
 */
package cn.com.rallato.ii.menu;

import android.view.View;

class RibbonMenuItem
{
    final RibbonMenuView menuView;
    boolean checked;
    int id;
    int iconResId;
    View itemView;
    String text;
    int type;

    RibbonMenuItem(RibbonMenuView view)
    {
        menuView = view;
    }
}
