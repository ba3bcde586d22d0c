/*
 * Writes to android.util.Log at a level named by a one-letter string. Messages are dropped when
 * logging is disabled or when their level is below minLevel.
 */
package cn.com.rallato.ii.net;

import android.util.Log;

/**
 * Log
 */
public class Logger {
    private static boolean enabled = true;
    private static int minLevel = 0;

    /**
     * @param tag   标签
     * @param msg   消息
     * @param level 日志等级，v < d < i < w < e
     */
    static public void log(String tag, String msg, String level) {
        // Unrecognized levels, including uppercase ones such as "E", map to 0 and then match no
        // Log call below, so nothing is written.
        int lvl = 0;
        if ("v".equals(level)) {
            lvl = 0;
        } else if ("d".equals(level)) {
            lvl = 1;
        } else if ("i".equals(level)) {
            lvl = 2;
        } else if ("w".equals(level)) {
            lvl = 3;
        } else if ("e".equals(level)) {
            lvl = 4;
        }
        // With enabled true and minLevel 0, every recognized level passes; for example, "w" maps
        // to 3 and reaches Log.w. A null tag or message is logged as an empty string.
        if (enabled) {
            if (lvl >= minLevel) {
                if ("i".equals(level)) {
                    Log.i(tag == null ? "" : tag, msg == null ? "" : msg);
                } else if ("e".equals(level)) {
                    Log.e(tag == null ? "" : tag, msg == null ? "" : msg);
                } else if ("d".equals(level)) {
                    Log.d(tag == null ? "" : tag, msg == null ? "" : msg);
                } else if ("v".equals(level)) {
                    Log.v(tag == null ? "" : tag, msg == null ? "" : msg);
                } else if ("w".equals(level)) {
                    Log.w(tag == null ? "" : tag, msg == null ? "" : msg);
                }
            }
        }
    }
}
