/*
 * Carries one request's context, URL, callback, result and caller tag from the sender to the
 * callback.
 */
package cn.com.rallato.request;

import android.content.Context;

import java.util.HashMap;

public class RequestInfo {

    public Context context;
    public RequestCallback callback;
    public String url;
    public Object result;
    public int tag;
    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Hands the request, with its result, to the callback.
     */
    public void finish() {
        // A null callback makes finish do nothing. The callback runs on the calling thread, so
        // finish must be called on the UI thread for RequestCallback's promise to hold.
        if (callback != null) {
            callback.onComplete(this);
        }
    }
}
