/*
 * Common life cycle for queued network requests. start calls execute, and doInBackground goes
 * through runRequest to the subclass's sendRequest with the stored RequestInfo unless the task is
 * already cancelled. onPostExecute writes the result into RequestInfo.result before calling
 * onResult. The task removes itself from the shared task queue on completion and on cancellation.
 */
package cn.com.rallato.request;

import cn.com.rallato.ii.task.SafeAsyncTask;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.request.Startable;

public abstract class BaseRequestTask extends SafeAsyncTask implements Startable {

    private RequestInfo request;
    private String key;
    private String host;

    public BaseRequestTask(String key, RequestInfo request) {
        this.key = key;
        this.request = request;
        // parse host
        parseHost(key);
    }

    /**
     * host becomes the text before the first colon when the key has a colon followed by more text.
     * "a:b:c" gives "a", while a key with no colon leaves host null.
     */
    private void parseHost(String domain) {
        if (domain != null) {
            String[] strs = domain.split(":");
            if (strs != null && strs.length >= 2) {
                host = strs[0];
            }
        }
    }

    protected Object runRequest(Void... args) {
        return !isCancelled() ? sendRequest(request) : null;
    }

    public abstract Object sendRequest(RequestInfo request);

    public String getKey() {
        return this.key;
    }

    @Override
    public void start() {
        execute((Object[]) new Void[0]);
    }

    @Override
    protected Object doInBackground(Object... args) {
        return runRequest((Void[]) args);
    }

    public abstract void onResult(RequestInfo request);

    @Override
    protected void onCancelled() {
        RequestHelper.getTaskQueue().remove(this);
    }

    @Override
    public void onPostExecute(Object result) {
        RequestHelper.getTaskQueue().remove(this);
        request.result = result;
        onResult(request);
    }

}
