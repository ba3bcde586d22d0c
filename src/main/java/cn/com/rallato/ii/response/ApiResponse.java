/*
 * An HTTP response message carrying the body text and the cache and retry flags; getMessage
 * returns the inherited progressKey field.
 */
package cn.com.rallato.ii.response;

import cn.com.rallato.ii.message.MessageEntity;
import cn.com.rallato.ii.net.request.Request;

/**
 * http 响应
 */
public class ApiResponse extends MessageEntity {
    public boolean cacheHit = false;
	public String text;
	private Request request;
	public boolean retry = false;

	public String getMessage() {
		return progressKey;
	}

	public void setRequest(Request request) {
		this.request = request;
	}
}
