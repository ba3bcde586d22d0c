/*
 * Sends a friend-profile update in the background. It serializes the SetProfileRequest built by
 * RequestLauncher.setFriendProfile, posts it through PbClient to requestInfo.url and returns the
 * raw response bytes. It returns null on cancellation or on any exception.
 */
package cn.com.rallato.app.request;

import android.content.Context;
import android.util.Log;

import cn.com.rallato.ii.net.PbClient;
import cn.com.rallato.ii.net.PbRequestBody;
import cn.com.rallato.request.BaseRequestTask;
import cn.com.rallato.request.RequestInfo;

import com.pb.message.model.SetProfileRequest;

class SetFriendProfileTask extends BaseRequestTask {

    private final Context context;
    private final SetProfileRequest.Builder requestMessage;

    /**
     * The first argument is the key from acquireKey, not an address; BaseRequestTask stores it as
     * the task's key.
     */
    SetFriendProfileTask(String url, RequestInfo requestInfo, Context context, SetProfileRequest.Builder pbConfig) {
        super(url, requestInfo);
        this.context = context;
        this.requestMessage = pbConfig;
    }

    @Override
    public void onResult(RequestInfo request) {
        request.finish();
    }

    @Override
    public Object sendRequest(RequestInfo paramRequestInfo) {
        Object result = null;
        try {
            PbClient client = new PbClient(context, 0);
            PbRequestBody body = new PbRequestBody();
            byte[] data = requestMessage.build().toByteArray();
            body.setData(data);
            client.execute(paramRequestInfo.url, body);
            requestMessage.build().toString();
            // The check comes after the send has finished, so a cancelled task has still made the
            // request but returns null.
            if (isCancelled()) {
                return null;
            }
            result = (byte[]) client.getResult();
            if (result != null) {
                Log.d("PBRequester", "result.length=" + ((byte[]) result).length);
            }
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        } finally {
            // Releasing in finally hands the key back whether the send succeeded, threw or was
            // cancelled.
            RequestLauncher.releaseKey(getKey());
        }
        return result;
    }

}
