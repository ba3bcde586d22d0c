/*
 * Adapts a ProgressCallback to a MessageStore. Each event dispatches the stored params map with a
 * status code: 3 with loaded and total for progress, 2 on success, and -2 on failure.
 */
package cn.com.rallato.ii.callback;

import cn.com.rallato.ii.net.error.ApiException;
import cn.com.rallato.ii.net.ProgressCallback;

import java.util.HashMap;

class ResultHandler extends ProgressCallback {
    final MessageStore dispatcher;
    private final HashMap params;

    ResultHandler(MessageStore messageStore, HashMap params) {
        this.dispatcher = messageStore;
        this.params = params;
    }

    @Override
    public void onProgress(int loaded, int total) {
        this.dispatcher.dispatch(this.params, 3, loaded, total);
    }

    @Override
    public void onComplete(Object result, ApiException e) {
        handleResult((String) result, e);
    }

    /**
     * The success result is not passed on. On failure, the exception is put under the key
     * exception into the same params map before dispatch.
     */
    public void handleResult(String result, ApiException e) {
        if (e != null) {
            this.params.put("exception", e);
            this.dispatcher.dispatch(this.params, -2, -1, -1);
            return;
        }
        this.dispatcher.dispatch(this.params, 2, -1, -1);
    }
}
