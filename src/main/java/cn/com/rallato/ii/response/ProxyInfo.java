/*
 * Host and port of a proxy. A port of -1 means unset, and getProxy builds one only when the port
 * is non-negative.
 */
package cn.com.rallato.ii.response;

/**
 * 代理服务器
 */
public class ProxyInfo {

    private String host;
    private int port = -1;

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }
}
