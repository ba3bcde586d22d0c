/*
 * Both methods send the same EffectListRequest through MessageTask and differ only in endpoint;
 * each call is queued and started at once, and the reply or null goes to the callback.
 */
package cn.com.rallato.request;

import android.content.Context;

import com.app.proto.messages.EffectListRequest;

/**
 * Lists of the effects and fonts that can be downloaded; the reply is an EffectListPacket.
 */
public class ResourceRequester {

    public static void getFontResources(EffectListRequest request, Context context,
            RequestCallback callback) {
        MessageTask.send("http://sns.example:9080/cms/fontList.pb", context, request, callback);
    }

    public static void getFilterResources(EffectListRequest request, Context context,
            RequestCallback callback) {
        MessageTask.send("http://sns.example:9080/cms/filterList.pb", context, request, callback);
    }
}
