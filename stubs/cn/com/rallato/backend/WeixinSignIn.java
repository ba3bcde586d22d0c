// Stand-in for WeChat's sign-in server (api.weixin.qq.com, which stubs/hosts points at this
// machine; Backend serves it on port 80 under /sns/), which can't be had here. It knows only the
// accounts that a test signed in to the WeChat SDK stand-in (WXAPIFactory.signIn): the SDK gets a
// one-time code for such an account, /sns/oauth2/access_token trades the code for the account's
// open id and an access token, and /sns/userinfo gives the nickname of the account that the token
// was given for. Anything else is answered with WeChat's error JSON.
package cn.com.rallato.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeixinSignIn implements HttpHandler {

    /** The accounts, each as {open id, nickname}, by the codes and the tokens given for them. */
    private static final Map<String, String[]> codes = new HashMap<>();
    private static final Map<String, String[]> tokens = new HashMap<>();

    /** For the SDK stand-in: a one-time code for this account, as WeChat gives it after sign-in. */
    public static synchronized String issueCode(String openId, String nickname) {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new String[] {openId, nickname});
        return code;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getRawQuery());
        String json = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        synchronized (WeixinSignIn.class) {
            switch (exchange.getRequestURI().getPath()) {
                case "/sns/oauth2/access_token":
                    // Only the code is checked here; WeChat also demands appid, secret and
                    // grant_type, and lets a code lapse within minutes, while here a code lasts
                    // until it is used.
                    String[] account = codes.remove(param(query, "code"));
                    if (account != null) {
                        String token = UUID.randomUUID().toString().replace("-", "");
                        tokens.put(token, account);
                        // WeChat also returns a refresh_token and ends a token after expires_in
                        // seconds; tokens here never end.
                        json = String.format("{\"access_token\":\"%s\",\"expires_in\":7200,\"openid\":\"%s\","
                                + "\"scope\":\"snsapi_userinfo\"}", token, account[0]);
                    }
                    break;
                case "/sns/userinfo":
                    String[] user = tokens.get(param(query, "access_token"));
                    if (user != null && user[0].equals(param(query, "openid"))) {
                        json = String.format("{\"openid\":\"%s\",\"nickname\":\"%s\"}", user[0], user[1]);
                    } else {
                        json = "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
                    }
                    break;
            }
        }
        Backend.send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static String param(String query, String name) {
        Matcher value = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query);
        return value.find() ? URLDecoder.decode(value.group(1), StandardCharsets.UTF_8) : null;
    }
}
