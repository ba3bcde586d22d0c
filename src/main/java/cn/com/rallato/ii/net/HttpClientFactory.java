/*
 * Builds Apache DefaultHttpClient instances with UTF-8, 6-second timeouts, browser-compatible
 * cookies and one shared RetryHandler. createHttpClient(Context) builds a plain client first, then
 * asks getProxy for a host and port and sets them as the default route proxy. getProxy consults
 * the system proxy only when the active network is absent or is not WiFi.
 */
package cn.com.rallato.ii.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import cn.com.rallato.ii.response.ProxyInfo;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 构建 DefaultHttpClient
 */
public class HttpClientFactory {
    /**
     * In milliseconds; used both for opening a connection and for waiting on a pooled one.
     */
    private static int connectTimeout = 6000;
    /**
     * Milliseconds of socket inactivity before a read fails.
     */
    private static int socketTimeout = 6000;
    /**
     * A single handler instance shared by every client created here.
     */
    private static HttpRequestRetryHandler retryHandler = new RetryHandler();

    /**
     * Returns null when the context is null, on WiFi, or when no proxy host is set. The port is
     * read only after a non-empty host is found, and a negative port also yields null.
     */
    public static ProxyInfo getProxy(Context context) {
        ProxyInfo proxy = null;
        String host = null;
        int port = -1;
        if (context != null) {
            // 非 WiFi 时读取系统代理设置
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                host = Proxy.getHost(context);
                if (!TextUtils.isEmpty(host)) {
                    port = Proxy.getPort(context);
                }
            }
        }
        if (!TextUtils.isEmpty(host) && port >= 0) {
            proxy = new ProxyInfo();
            proxy.setHost(host);
            proxy.setPort(port);
        }
        return proxy;
    }

    public static DefaultHttpClient createHttpClient() {
        SchemeRegistry registry = new SchemeRegistry();
        // Plain sockets serve port 80, and the platform SSL socket factory serves port 443.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // createParams is called twice, so the connection manager and the client get separate
        // parameter objects with equal values. The thread-safe manager lets one client serve
        // concurrent requests.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(createParams(), registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(cm, createParams());
        httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        httpClient.setHttpRequestRetryHandler(retryHandler);
        return httpClient;
    }

    /**
     * A client that goes through the proxy getProxy finds, if any.
     */
    public static DefaultHttpClient createHttpClient(Context context) {
        DefaultHttpClient client = createHttpClient();
        ProxyInfo proxy = getProxy(context);
        if (proxy != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxy.getHost(), proxy.getPort()));
        }
        return client;
    }

    private static HttpParams createParams() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // The connection manager timeout bounds how long a request waits for a free pooled
        // connection.
        ConnManagerParams.setTimeout(params, connectTimeout);
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);
        return params;
    }
}
