// Stand-in for xUtils' HttpHandler (xUtils is not served by any registry): only the states of a
// transfer.
package com.lidroid.xutils.http;

public class HttpHandler {

    public enum State {
        WAITING, LOADING, SUCCESS, FAILURE, CANCELLED
    }
}
