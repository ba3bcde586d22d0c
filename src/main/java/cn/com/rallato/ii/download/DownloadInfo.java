/*
 * State of one download shared between DownloadManager's worker thread and its callers. The worker
 * writes fileLength and state, and callers set cancelled, hence volatile.
 */
package cn.com.rallato.ii.download;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * One download: where it comes from, where it is saved and how far it got.
 */
public class DownloadInfo {

	final String url;
	final String fileSavePath;
	final HttpMethod method;
	/**
	 * 0 until known; the worker replaces it with the server's Content-Length when one is sent.
	 */
	volatile long fileLength;
	/**
	 * WAITING from creation until the worker gets a 200 reply.
	 */
	volatile HttpHandler.State state = HttpHandler.State.WAITING;
	volatile boolean cancelled;
	/**
	 * For callers only; DownloadManager never reads it.
	 */
	private Object tag;

	DownloadInfo(HttpMethod method, String url, String fileSavePath, long fileLength) {
		this.method = method;
		this.url = url;
		this.fileSavePath = fileSavePath;
		this.fileLength = fileLength;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
