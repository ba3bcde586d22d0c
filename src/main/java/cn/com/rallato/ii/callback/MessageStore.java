/*
 * buildRequest marks the response, puts it in a params map for a ResultHandler bound to this
 * store, and runs a FileRequest. The request downloads into a ".part" file beside the target and
 * renames it into place, so the target path only ever holds a whole file. dispatch turns codes
 * into onProgress calls on the response: chunk progress while copying, and on completion the
 * file's length as both current and total.
 */
package cn.com.rallato.ii.callback;

import android.content.Context;

import cn.com.rallato.ii.net.Callback;
import cn.com.rallato.ii.net.HttpClientFactory;
import cn.com.rallato.ii.net.ResultTask;
import cn.com.rallato.ii.net.error.ApiException;
import cn.com.rallato.ii.net.request.Request;
import cn.com.rallato.ii.response.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Keeps messages' files on this device: the request for a response's file fetches its remote
 * copy (text) into its local path (progressKey), and the progress and the outcome reach the
 * response and its observers.
 */
public class MessageStore {

    private final Context context;

    public MessageStore(Context context) {
        this.context = context;
    }

    /**
     * Starts the request for the response's file and returns it. A cache hit has the file here
     * already, so its request only reports it.
     */
    public Request buildRequest(ApiResponse response, boolean cacheHit) {
        // Set before the task starts, because doRequest reads it to decide whether to skip the
        // download.
        response.cacheHit = cacheHit;
        HashMap params = new HashMap();
        params.put("response", response);
        // The handler gets this store and the map, which carries the response under "response",
        // where dispatch looks for it.
        FileRequest request = new FileRequest(response, new ResultHandler(this, params));
        // Execution starts before the request is returned, so the caller may get it already
        // running or done.
        ResultTask.execute(request);
        return request;
    }

    /**
     * 3 hands the bytes so far on to the response, 2 the whole file; after -2 the response stays
     * unfinished, its file missing.
     */
    void dispatch(HashMap params, int code, int current, int total) {
        ApiResponse response = (ApiResponse) params.get("response");
        if (code == 3) {
            response.onProgress(current, total, response.progressKey);
        } else if (code == 2) {
            // The length is read from disk, so the reported total is the file actually written
            // even without a Content-Length. A missing file reads as 0 and is reported as 0 of 0.
            long length = new File(response.progressKey).length();
            response.onProgress(length, length, response.progressKey);
        }
    }

    /**
     * An inner class, so doRequest can use the store's context for the HTTP client.
     */
    private class FileRequest extends ResultTask implements Request {
        private final ApiResponse response;

        FileRequest(ApiResponse response, Callback callback) {
            super(callback);
            this.response = response;
        }

        @Override
        public Object doRequest() throws ApiException {
            // progressKey is the local path; text is the remote URL fetched below.
            File target = new File(response.progressKey);
            if (response.cacheHit) {
                // A hit returns the path without checking that the file is there.
                return target.getPath();
            }
            // Bytes land in a sibling file first, e.g. a.jpg.part for a.jpg, so a failed download
            // never leaves a partial a.jpg.
            File part = new File(target.getPath() + ".part");
            DefaultHttpClient client = HttpClientFactory.createHttpClient(context);
            try {
                HttpResponse reply = client.execute(new HttpGet(response.text));
                // Any status other than 200 goes to the catch below as a failure.
                if (reply.getStatusLine().getStatusCode() != 200) {
                    throw new IOException("HTTP " + reply.getStatusLine().getStatusCode());
                }
                HttpEntity entity = reply.getEntity();
                target.getParentFile().mkdirs();
                try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16384];
                    int done = 0;
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        done += read;
                        // getContentLength is -1 when unknown, so the total may be -1. Lengths
                        // above the int range wrap in the cast, as does done.
                        reportProgress(done, (int) entity.getContentLength());
                    }
                }
                // A failed rename is turned into an IOException, so the part file is deleted
                // below.
                if (!part.renameTo(target)) {
                    throw new IOException("cannot keep " + target);
                }
                return target.getPath();
            } catch (IOException e) {
                // An IOException from the connection, the status check, the copy or the rename
                // removes the part file and surfaces as a bare ApiException.
                part.delete();
                throw new ApiException();
            } finally {
                // The client is made per request, so its connection manager is shut down on every
                // exit, success or failure.
                client.getConnectionManager().shutdown();
            }
        }
    }
}
