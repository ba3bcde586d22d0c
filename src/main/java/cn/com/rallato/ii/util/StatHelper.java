/*
 * Routes analytics calls by a mode chosen through initStat: mode 2 forwards page starts, page ends
 * and events to the StatService library, while mode 1, any other mode and calls made before
 * initStat do nothing.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.rallato.app.AppInfo;

import com.baidu.mobstat.StatService;

public class StatHelper {

	/**
	 * -1 until initStat runs, which keeps every tracking method inert.
	 */
	private static int statMode = -1;
	
	public static void onResume(Context context) {
		switch (statMode) {
		case 1:

			break;
		case 2:
			break;
		}
	}

	public static void initStat(Context context, int mode) {
		statMode = mode;
		switch (statMode) {
		case 1:
			break;
		case 2:
			// AppInfo.channel is read at this moment and applied only when non-empty, so it must
			// be filled in before initStat is called.
			if (!TextUtils.isEmpty(AppInfo.channel)) {
				StatService.setAppChannel(AppInfo.channel);
			}
			StatService.setDebugOn(false);
			StatService.setOn(context, 1);
			break;
		}
	}

	public static void trackPageStart(Context context, String id) {
		switch (statMode) {
		case 1:

			break;
		case 2:
			StatService.onPageStart(context, id);
			break;
		}
	}

	public static void trackEvent(Context context, String category, String action) {
		switch (statMode) {
		case 1:

			break;
		case 2:
			StatService.onEvent(context, category, action);
			break;
		}
	}

	public static void onPause(Context context) {
		switch (statMode) {
		case 1:

			break;
		case 2:
			break;
		}
	}
	

	public static void trackPageEnd(Context context, String id) {
		switch (statMode) {
		case 1:

			break;
		case 2:
			StatService.onPageEnd(context, id);
			break;
		}
	}
}
