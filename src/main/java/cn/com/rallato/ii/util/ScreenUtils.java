/*
 * Static helpers that read the API level or the display metrics of the context's resources;
 * nothing is kept between calls, so each call reads afresh.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {

	/**
	 * True before Gingerbread (API 9).
	 */
	public static boolean isLegacyDevice() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static int dipToPx(Context context, float dip) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the cast rounds to the nearest pixel: 1 dip at density 1.5 gives 1.5 +
		// 0.5 = 2 px.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm) + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
