/*
 * Feeds rows from the menu view's static item list to a list widget, building each row's view once
 * and caching it on the item. Later calls return the cached view after only refreshing its check
 * mark, so the bound-view callback fires only when a view is first built. The item type picks
 * which icon slot, if any, is shown.
 */
package cn.com.rallato.ii.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class RibbonMenuAdapter extends BaseAdapter
{
    final RibbonMenuView menuView;
    private LayoutInflater inflater;

    public RibbonMenuAdapter(RibbonMenuView view)
    {
        menuView = view;
        inflater = LayoutInflater.from(menuView.getContext());
    }

    @Override
    public int getCount()
    {
        return RibbonMenuView.menuItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Marking every row as ignored keeps the list from recycling these views into other positions,
     * which matters because each view stays owned by its item.
     */
    @Override
    public int getItemViewType(int position)
    {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup)
    {
        RibbonMenuItem item = (RibbonMenuItem)RibbonMenuView.menuItems.get(position);
        if (item.itemView != null)
        {
            // 选中标记
            View check = item.itemView.findViewById(2131558692);
            if (check != null)
                check.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            view = item.itemView;
            return view;
        }
        // A type other than 0, 1 or 2 keeps the view the list passed in, which may be null; it is
        // still cached, and the bound callback is skipped when it is null.
        switch (item.type)
        {
        case 0:
            view = inflater.inflate(2130903105, null);
            
            ((TextView)view.findViewById(2131558689)).setText(item.text);
            break;

        case 1:
            view = inflater.inflate(2130903105, null);
            
            ImageView icon = (ImageView)view.findViewById(2131558690);
            TextView text = (TextView)view.findViewById(2131558689);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.iconResId);
            text.setText(item.text);
            break;

        case 2:
            view = inflater.inflate(2130903105, null);
            
        	icon = (ImageView)view.findViewById(2131558691);
            text = (TextView)view.findViewById(2131558689);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.iconResId);
            text.setText(item.text);
            break;
        }
        item.itemView = view;
        if (view != null && menuView.itemListener != null)
            menuView.itemListener.onItemViewBound(item.id, view);
        return view;
    }
}
