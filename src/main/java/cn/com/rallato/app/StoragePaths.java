/*
 * Two fixed folder paths under the external storage root, built once when the class first loads.
 */
package cn.com.rallato.app;

import android.os.Environment;

public class StoragePaths {
	public static final String iiVideoDir = Environment
			.getExternalStorageDirectory().toString()
			+ "/DCIM"
			+ "/ii"
			+ "/video";
	public static final String tempVideoDir = Environment
			.getExternalStorageDirectory().toString()
			+ "/DCIM"
			+ "/video"
			+ "/Temp";
}
