package cn.com.rallato.ii.menu;

import android.view.View;

/**
 * 数据及列表视图改变时产生的事件
 */
public interface OnRibbonItemListener
{

    /**
     * 当条目视图加载后，可通知条目内容的改变
     */
    public abstract void onItemViewBound(int id, View view);

    /**
     * 当条目被选择时触发该事件，通过条目ID获取选择的条目
     */
    public abstract void onItemSelected(int id);
}
