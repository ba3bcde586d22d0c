/*
 * Binder that onBind in MessageService returns, holding the service instance that created it.
 */
package cn.com.rallato.im.service;

import android.os.Binder;

public class LocalBinder extends Binder {
	
	final MessageService service;
	
	public LocalBinder(MessageService service) {
		super();
		this.service = service;
	}
}
