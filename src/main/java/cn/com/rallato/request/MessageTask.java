/*
 * Each send wraps the URL and callback in a new RequestInfo and starts a task at once through the
 * shared queue.
 */
package cn.com.rallato.request;

import android.content.Context;

import cn.com.rallato.ii.net.PbClient;
import cn.com.rallato.ii.net.PbRequestBody;

import com.google.protobuf.MessageLite;

/**
 * Posts one protobuf message to info.url; the reply bytes become info.result.
 */
public class MessageTask extends BaseRequestTask {

    private final Context context;
    private final MessageLite message;

    MessageTask(RequestInfo info, Context context, MessageLite message) {
        super(info.url, info);
        this.context = context;
        this.message = message;
    }

    @Override
    public Object sendRequest(RequestInfo info) {
        try {
            // Each request gets a new client. Any exception while serialising, sending or reading
            // becomes a null result, the failure value RequestCallback documents.
            PbClient client = new PbClient(context, 0);
            PbRequestBody body = new PbRequestBody();
            body.setData(message.toByteArray());
            client.execute(info.url, body);
            // A request cancelled while it ran yields null even if the reply arrived.
            return isCancelled() ? null : client.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResult(RequestInfo info) {
        info.finish();
    }

    public static void send(String url, Context context, MessageLite message, RequestCallback callback) {
        RequestInfo info = new RequestInfo();
        info.context = context;
        info.callback = callback;
        info.url = url;
        RequestHelper.getTaskQueue().add(new MessageTask(info, context, message));
    }
}
