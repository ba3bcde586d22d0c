package cn.com.rallato.ii.net;

import cn.com.rallato.ii.net.error.ApiException;

/**
 * 正常情况: onComplete(result, null) 异常情况：onComplete(null, exception)
 */
public abstract class Callback {
    /**
     * ResultTask calls this once per run, from onPostExecute on the UI thread.
     */
    public abstract void onComplete(Object result, ApiException exception);
}
