/*
 * Handler whose handleMessage ignores every message it receives.
 */
package cn.com.rallato.ui.view;

import android.os.Handler;
import android.os.Message;

class EmptyHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
	}
}
