/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the real library is not served
 * here). Carries a finished request's result (the response body text) and its status code.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
