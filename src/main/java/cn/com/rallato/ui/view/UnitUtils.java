/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel. Without a context it
 * returns dp truncated to an int.
 */
package cn.com.rallato.ui.view;

import android.content.Context;

/**
 * different units convert
 */
public class UnitUtils
{
	public static int dpToPx(Context context, float dp)
	{
		return context == null ? (int) dp : (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
	}
}
