/*
 * Sends one protobuf request. The request17 builder is serialized only when sendRequest runs,
 * PbClient posts the bytes to requestInfo.url, and the reply is returned as raw bytes. Exceptions
 * and cancellation both give null, and onResult just marks the requestInfo finished.
 */
package cn.com.rallato.app.request;

import android.content.Context;
import android.util.Log;

import cn.com.rallato.request.BaseRequestTask;
import cn.com.rallato.request.RequestInfo;
import cn.com.rallato.ii.net.PbClient;
import cn.com.rallato.ii.net.PbRequestBody;

import com.app.proto.messages.PbConfig;

class UpdatePasswordTask extends BaseRequestTask {

    private final PbConfig.Builder request17;
    private final Context context;

    UpdatePasswordTask(String requestTag, RequestInfo requestInfo,
                       Context context, PbConfig.Builder requestConfig) {
        super(requestTag, requestInfo);
        this.context = context;
        this.request17 = requestConfig;
    }

    @Override
    public Object sendRequest(RequestInfo requestInfo) {
        byte[] data = null;
        try {
            PbClient pbClient = new PbClient(context, 0);
            PbRequestBody pbRequestBody = new PbRequestBody();
            // build() runs at send time, so changes made to the builder after construction are
            // still sent; a missing required field makes build throw, and the catch below turns
            // that into null.
            pbRequestBody.setData(request17.build().toByteArray());
            pbClient.execute(requestInfo.url, pbRequestBody);
            // Checked only after execute returns, so a cancelled task has still made the network
            // call; its result is dropped and null returned.
            if (isCancelled()) {
                return null;
            }
            // The result is cast to byte[]; any other type throws ClassCastException, which the
            // catch turns into null.
            data = (byte[]) pbClient.getResult();
            if (data != null) {
                Log.d("PBRequester", "result.length=" + data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the cancelled return and any caught exception, so the
            // launcher is told once per call.
            RequestLauncher.releaseKey(getKey());
        }
        return data;
    }

    @Override
    public void onResult(RequestInfo requestInfo) {
        requestInfo.finish();
    }
}
