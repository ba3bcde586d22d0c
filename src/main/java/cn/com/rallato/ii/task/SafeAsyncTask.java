/*
 * Adds executeSafely, which starts the task with the executor that fits the device's Android
 * version. No start failure ever escapes it.
 */
package cn.com.rallato.ii.task;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public abstract class SafeAsyncTask<Params,Progress,Result>  extends AsyncTask<Params,Progress,Result>{
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public final SafeAsyncTask<Params, Progress, Result> executeSafely(Params  ...params){
        SafeAsyncTask<Params,Progress,Result> safeAsyncTask = this;
        try{
            // Below DONUT the task is not started and null is returned. From HONEYCOMB on, the
            // thread pool executor lets tasks run in parallel instead of one at a time; in
            // between, plain execute is used.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT){
                safeAsyncTask = null;
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                safeAsyncTask = (SafeAsyncTask<Params,Progress,Result>)super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            }else {
                safeAsyncTask =(SafeAsyncTask<Params,Progress,Result>)super.execute(params);

            }
        }catch(Throwable throwable){
            // A failed start, such as executing a task twice, is printed, and the task itself is
            // still returned.
            throwable.printStackTrace();
        }
        return safeAsyncTask;


    }
}
