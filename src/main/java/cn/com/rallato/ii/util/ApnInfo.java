/*
 * Exposes a lazily created shared ApnInfo whose getters report an APN name, a proxy host and an
 * enabled flag, plus the content URI of the preferred-APN telephony row.
 */
package cn.com.rallato.ii.util;

import android.net.Uri;

public class ApnInfo {
	public static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	static ApnInfo instance;
	public static ApnInfo getInstance(){
		if(instance == null){
			instance = new ApnInfo();
		}
		return instance;
	}
	
	private String apnName;
	private String proxyHost;
	private boolean enabled;
	
	public String getProxyHost(){
		return proxyHost;
	}

	public String getApnName() {
		return apnName;
	}


	public boolean isEnabled() {
		return enabled;
	}
}
