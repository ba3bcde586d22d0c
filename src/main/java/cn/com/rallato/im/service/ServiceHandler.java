/*
 * Handler created by MessageService with a back-reference; handleMessage takes no action for any
 * message code.
 */
package cn.com.rallato.im.service;

import android.os.Handler;
import android.os.Message;

class ServiceHandler extends Handler {

	final MessageService service;

	ServiceHandler(MessageService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

}
