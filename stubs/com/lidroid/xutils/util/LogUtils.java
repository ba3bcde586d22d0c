// Stand-in for xUtils' LogUtils (xUtils is not served by any registry): logs to logcat.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String message, Throwable error) {
        Log.e("xUtils", String.valueOf(message), error);
    }
}
