/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the real library is not
 * served here). The failure HttpUtils.send reports: an HTTP status of 300 or more (with its
 * reason as the message), or the I/O error that stopped the request.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
