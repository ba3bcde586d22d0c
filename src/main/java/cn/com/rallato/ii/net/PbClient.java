/*
 * Sends one HTTP request per call on a fresh client from HttpClientFactory and keeps the reply
 * body for getResult. execute posts raw bytes, get fetches a URL, and post builds a multipart form
 * wrapped in ProgressEntity so its callback sees each write. A status other than 200 becomes an
 * IOException and leaves result as it was. The connection manager is shut down after every
 * request.
 */
package cn.com.rallato.ii.net;

import android.content.Context;

import cn.com.rallato.ii.callback.ProgressCallback;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client of the app's servers. Type 0 posts protobuf bytes and reads the reply as bytes;
 * type 1 uploads files or gets a URL, and reads the reply as text.
 */
public class PbClient {

    /**
     * Null when built with the one-argument constructor; passed unchanged to HttpClientFactory.
     */
    private final Context context;
    /**
     * 1 decodes the reply as text; any other value keeps the bytes.
     */
    private final int type;
    private Object result;

    public PbClient(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public PbClient(int type) {
        this(null, type);
    }

    public void execute(String url, PbRequestBody body) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new ByteArrayEntity(body.getData()));
        send(post);
    }

    public void get(String url) throws IOException {
        send(new HttpGet(url));
    }

    /**
     * Uploads params' files as a multipart form; params' progress callback hears the bytes sent,
     * keyed by the path of the first file.
     */
    public void post(String url, RequestParams params) throws IOException {
        MultipartEntityBuilder form = MultipartEntityBuilder.create();
        // With no files, key stays null and the form has no parts.
        String key = null;
        for (Map.Entry<String, File> file : params.files.entrySet()) {
            form.addBinaryBody(file.getKey(), file.getValue(), ContentType.DEFAULT_BINARY,
                    file.getValue().getName());
            if (key == null) {
                key = file.getValue().getPath();
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new ProgressEntity(form.build(), params.progressCallback, key));
        send(post);
    }

    /**
     * The reply of the last request: bytes for type 0, text for type 1.
     */
    public Object getResult() {
        return result;
    }

    private void send(HttpUriRequest request) throws IOException {
        DefaultHttpClient client = HttpClientFactory.createHttpClient(context);
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // Only 200 counts as success, so other 2xx codes also throw.
            if (status != 200) {
                throw new IOException("HTTP " + status + " from " + request.getURI());
            }
            byte[] data = EntityUtils.toByteArray(response.getEntity());
            result = type == 1 ? new String(data, "UTF-8") : data;
        } finally {
            // Runs on failure too; since each call builds its own client, nothing carries over
            // between requests.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Counts the bytes of the wrapped body as they are written.
     */
    private static class ProgressEntity extends HttpEntityWrapper {

        private final ProgressCallback callback;
        private final String key;

        ProgressEntity(HttpEntity entity, ProgressCallback callback, String key) {
            super(entity);
            this.callback = callback;
            this.key = key;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            if (callback == null) {
                super.writeTo(out);
                return;
            }
            // Length of the wrapped form; an entity that cannot tell its size reports a negative
            // value, which reaches the callback unchanged.
            final long total = getContentLength();
            super.writeTo(new FilterOutputStream(out) {
                private long sent;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    // Writes to the underlying stream directly, because FilterOutputStream's own
                    // bulk write goes through write(int) one byte at a time. Here that would count
                    // every byte twice and call back once per byte.
                    out.write(b, off, len);
                    sent += len;
                    // Called after every chunk on the thread writing the request; a 10000-byte
                    // form written in 4096-byte chunks reports 4096, 8192, then 10000.
                    callback.onProgress(sent, total, key);
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    sent++;
                    callback.onProgress(sent, total, key);
                }
            });
        }
    }
}
