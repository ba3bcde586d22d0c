/*
 * A single-method interface; implementers receive each progress step as one call.
 */
package cn.com.rallato.ii.callback;

/**
 * Progress of a transfer: bytes done so far, the total, and the key of the transfer.
 */
public interface ProgressCallback {

	void onProgress(long current, long total, String key);
}
