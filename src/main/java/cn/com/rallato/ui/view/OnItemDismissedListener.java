/*
 * Receives an item view once its dismiss animation has ended.
 */
package cn.com.rallato.ui.view;

import android.view.View;

public interface OnItemDismissedListener
{
	void onDismissed(View itemView);
}
