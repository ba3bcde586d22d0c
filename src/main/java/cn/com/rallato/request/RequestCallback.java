/*
 * Every request reports through this one method, which receives the finishing RequestInfo.
 */
package cn.com.rallato.request;

public interface RequestCallback {

    /**
     * Called on the UI thread when the request ends; info.result holds the reply, or null when
     * the request failed.
     */
    void onComplete(RequestInfo info);
}
