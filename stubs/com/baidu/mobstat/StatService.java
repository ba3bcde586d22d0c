// Stand-in for Baidu's statistics SDK (analytics): it records nothing and lets the app's calls run.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppChannel(String channel) {
    }

    public static void setDebugOn(boolean on) {
    }

    public static void setOn(Context context, int type) {
    }

    public static void onPageStart(Context context, String page) {
    }

    public static void onPageEnd(Context context, String page) {
    }

    public static void onEvent(Context context, String category, String action) {
    }
}
