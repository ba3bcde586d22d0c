// Stand-in for xUtils' HttpException (xUtils is not served by any registry): a failed HTTP
// transfer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
