/*
 * Resolves the app's distribution channel once per process by trying an in-memory cache, then
 * default shared preferences, then a marker entry inside the installed APK. The saved value is
 * tied to the version code, so after an upgrade the APK is read again and the result saved again.
 * The caller's default is returned when every source is empty.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelHelper {

    /**
     * Process-wide cache; an empty string left by a failed lookup lets later calls retry.
     */
    private static String channel;

    public static String getChannel(Context context) {
        return resolveChannel(context, "C000000");
    }

    public static String resolveChannel(Context context,
                                        String defaultChannel) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        channel = readChannelFromPrefs(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        // Only a successful APK lookup is persisted, together with the current version code.
        channel = readChannelFromApk(context, "iichannel");
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }
        return defaultChannel;
    }

    private static String readChannelFromPrefs(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        // -1 means the version lookup failed, so the stored channel is ignored.
        int versionCode = getVersionCode(context);
        if (versionCode == -1)
            return "";
        int cache = settings.getInt("iichannel_version", -1);
        if (cache == -1)
            return "";
        // A channel saved under another version code counts as absent.
        if (versionCode != cache)
            return "";
        return settings.getString("iichannel", "");
    }

    // The channel is taken from a META-INF entry of the APK named "<key>_<channel>".
    private static String readChannelFromApk(Context context, String channel) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/" + channel;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first matching entry in archive order wins.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For "META-INF/iichannel_abc", split gives ["META-INF/iichannel", "abc"] and the text
        // after the first underscore is "abc"; "META-INF/iichannel_a_b" yields "a_b". A name with
        // no underscore, or ending in one, returns "".
        String[] split = ret.split("_");
        if (split == null || split.length < 2) {
            return "";
        }
        return ret.substring(split[0].length() + 1);
    }




    private static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static void saveChannel(Context context, String ret) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("iichannel", ret);
        editor.putInt("iichannel_version", getVersionCode(context));
        // commit writes synchronously before returning.
        editor.commit();
    }

}
