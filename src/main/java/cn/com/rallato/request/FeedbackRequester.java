/*
 * Builds the feedback message and queues it as a MessageTask; the callback later receives the
 * reply, or null on failure.
 */
package cn.com.rallato.request;

import android.content.Context;

import com.proto.client.message.FeedbackRequest;

public class FeedbackRequester {

    public static void requestFeedback(FeedbackRequest.Builder feedback, Context context,
            RequestCallback callback) {
        MessageTask.send("http://sns.example:9080/cms/feedback.pb", context, feedback.build(), callback);
    }
}
