/*
 * Reads the app's version name and distribution channel into two static fields, so other code can
 * read them without a context once init has run, which SamApplication does in onCreate.
 */
package cn.com.rallato.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.rallato.ii.util.ChannelHelper;

public class AppInfo {

    public static String versionName = "";
    public static String channel = "";
    private static final String TAG = AppInfo.class.getSimpleName();
    /**
     * A null context skips the version lookup and leaves versionName as "". channel is still
     * taken from ChannelHelper.
     */
    public static void init(Context context){
        if(context != null){
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Throwable throwable) {
                // When the lookup throws, versionName keeps the value it had before, which is ""
                // on first use.
                throwable.printStackTrace();
            }

        }
        channel = ChannelHelper.getChannel(context);
    }


}
