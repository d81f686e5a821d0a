/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (the real library is not served
 * here). Carries a finished request's result (the response body text).
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
