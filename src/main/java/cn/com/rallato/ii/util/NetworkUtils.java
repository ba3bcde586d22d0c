/*
 * Reports whether an active network is connected, using a ConnectivityManager looked up from the
 * first context passed in and cached statically.
 */
package cn.com.rallato.ii.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	private static ConnectivityManager connectivityManager = null;
	
	public static boolean isNetworkAvailable(Context context){
		if(connectivityManager == null){
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

}
