/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (the real library is not
 * served here). Only its nested HttpMethod enum is used: the method HttpUtils.send uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public static enum HttpMethod {
        GET, POST
    }
}
