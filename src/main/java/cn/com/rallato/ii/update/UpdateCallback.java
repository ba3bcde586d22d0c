/*
 * Receives text when a check ends without an update prompt: the raw reply, an error, or a failure
 * note.
 */
package cn.com.rallato.ii.update;

public interface UpdateCallback {
	public void onResponse(String msg);
}
