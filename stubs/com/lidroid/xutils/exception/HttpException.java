/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (the real library is not
 * served here). The failure HttpUtils.send reports: an HTTP status of 300 or more (with that
 * code), or the I/O error that stopped the request (code 0).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
