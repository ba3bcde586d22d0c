/*
 * Runs doRequest on an AsyncTask background thread and reports back on the main thread. The
 * returned object, or a caught ApiException, is kept in fields and handed to callback.onComplete
 * after execution. Progress published through reportProgress reaches onProgress when the callback
 * is a ProgressCallback.
 */
package cn.com.rallato.ii.net;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.rallato.ii.net.error.ApiException;
import cn.com.rallato.ii.net.request.ProgressListener;

public abstract class ResultTask extends AsyncTask<Void, Integer, Void> {
    private Object result = null;
    private ApiException error = null;
    private Callback callback;
    private ProgressListener listener;

    /**
     * ResultTask 构造器
     *
     * @param callback Callback
     */
    public ResultTask(Callback callback) {
        this.callback = callback;
    }

    // 3.0 以下串行执行，3.0 及以上放入线程池并行执行
    public static int execute(ResultTask task) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            executeParallel(task);
        }
        return 0;
    }

    /**
     * executeOnExecutor exists only from API 11, which is why execute checks the version before
     * calling this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void executeParallel(ResultTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract Object doRequest() throws ApiException;

    /**
     * Only ApiException is caught; any other exception escapes doInBackground.
     */
    protected Void runInBackground(Void... aVoid) {
        try {
            result = doRequest();
        } catch (ApiException e) {
            error = e;
        }
        return null;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    protected void onFinished(Void aVoid) {
        if (callback != null) {
            callback.onComplete(result, error);
        }
    }

    /**
     * Meant to be called from doRequest on the background thread; the values arrive on the main
     * thread in dispatchProgress.
     */
    public void reportProgress(Integer... values) {
        publishProgress(values);
    }

    /**
     * Missing values default to 0, so reportProgress(5) gives onProgress(5, 0).
     */
    protected void dispatchProgress(Integer... values) {
        super.onProgressUpdate(values);
        if (callback instanceof ProgressCallback) {
            int progress = 0;
            int total = 0;
            if (values != null) {
                if (values.length > 0) {
                    progress = values[0];
                }
                if (values.length > 1) {
                    total = values[1];
                }
            }
            ((ProgressCallback) callback).onProgress(progress, total);
        }
    }

    @Override
    protected Void doInBackground(Void... objects) {
        return runInBackground(objects);
    }

    @Override
    protected void onPostExecute(Void o) {
        onFinished(o);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dispatchProgress(values);
    }
}
