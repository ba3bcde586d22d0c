package cn.com.rallato.im.service;

/**
 * A callback function
 */
public interface MessageCallback {
	/**
	 * Receives each SDK notification object that OnNotify forwards.
	 */
	public void onMessage(Object msg);

}
