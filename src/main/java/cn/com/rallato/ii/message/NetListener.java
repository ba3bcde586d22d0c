/*
 * Reports connectivity changes to the native messaging layer while a user is signed in. It
 * remembers the last seen network type in a static field, so repeated calls with the same type are
 * skipped unless forced; the broadcast handler always forces. A connected network maps to one of
 * three status codes. Losing the network resets the remembered type and sends the error status.
 */
package cn.com.rallato.ii.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.ii.util.UserPrefs;

public class NetListener extends BroadcastReceiver{

	// 7 表示当前没有可用网络
	private static int networkType = 7;
	public static String networkTypeName;

	public static void notifyNetworkStatus(Context context, boolean forceNotify) {
		// A negative current user id skips all reporting and leaves the remembered type unchanged.
		if (UserPrefs.getCurrentUserId() < 0) {
			return;
		}

		ConnectivityManager mgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = mgr.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			int newType = activeNetworkInfo.getType();
			if (networkType != newType || forceNotify) {
				networkType = newType;
				IMSDKJni.NetWorkStatusType netType = IMSDKJni.NetWorkStatusType.NST_3G;
				networkTypeName = activeNetworkInfo.getTypeName();
				boolean isDownloadOnlyInWifi = UserPrefs.isDownloadOnlyInWifi();

				// Wifi and Ethernet both count as the wifi status.
				if (newType == ConnectivityManager.TYPE_WIFI
						|| newType == ConnectivityManager.TYPE_ETHERNET) {
					netType = IMSDKJni.NetWorkStatusType.NST_WIFI;
					networkTypeName = "wifi";
				} else if (!isDownloadOnlyInWifi) {
					netType = IMSDKJni.NetWorkStatusType.NST_H;
					networkTypeName = "wifi";
				} else {
					netType = IMSDKJni.NetWorkStatusType.NST_3G;
				}

				// 通知底层
				IMSDKJni.getInstance().NotifyNetworkStatus(netType.value());
			}
		} else {
			networkTypeName = "";
			networkType = 7;
			IMSDKJni.getInstance().NotifyNetworkStatus(IMSDKJni.NetWorkStatusType.NST_ERROR.value());
		}
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {    
			notifyNetworkStatus(context, true);
        }
	}
}
