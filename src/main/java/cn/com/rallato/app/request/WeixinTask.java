/*
 * Runs a GET against the request's URL and turns the JSON reply into a sign-in result, with the
 * kind chosen by the userInfo flag given at construction.
 */
package cn.com.rallato.app.request;

import cn.com.rallato.ii.bean.AccountInfo;
import cn.com.rallato.ii.bean.StringPair;
import cn.com.rallato.ii.net.PbClient;
import cn.com.rallato.request.BaseRequestTask;
import cn.com.rallato.request.RequestInfo;

import org.json.JSONObject;

/**
 * A call to WeChat's sign-in server, whose JSON reply becomes the result: for the user info, the
 * StringPair of the account's open id and nickname; else the AccountInfo of its open id and access
 * token. An error reply, or none, gives null.
 */
class WeixinTask extends BaseRequestTask {

    private final boolean userInfo;

    WeixinTask(RequestInfo requestInfo, boolean userInfo) {
        // The URL doubles as the request tag, so two tasks for the same URL share a tag.
        super(requestInfo.url, requestInfo);
        this.userInfo = userInfo;
    }

    @Override
    public Object sendRequest(RequestInfo requestInfo) {
        try {
            PbClient client = new PbClient(1);
            client.get(requestInfo.url);
            // A null or unparseable reply throws here, and the catch turns it into null.
            JSONObject json = new JSONObject((String) client.getResult());
            // Cancellation is checked only after the GET has finished. Any reply holding an
            // errcode key counts as an error, whatever its value.
            if (isCancelled() || json.has("errcode")) {
                return null;
            }
            if (userInfo) {
                StringPair user = new StringPair();
                user.key = json.getString("openid");
                user.value = json.getString("nickname");
                return user;
            }
            AccountInfo account = new AccountInfo();
            // The open id goes into the token field and the access token into accessToken. A
            // missing key makes getString throw, which gives null.
            account.token = json.getString("openid");
            account.accessToken = json.getString("access_token");
            return account;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResult(RequestInfo requestInfo) {
        requestInfo.finish();
    }
}
