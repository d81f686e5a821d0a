/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams (the real library is not served
 * here). Holds the request's headers (addHeader adds, so a name may repeat) and its body
 * parameters, text or file, in the order added. HttpUtils.send reads them.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<>();
    private final List<Object[]> bodyParams = new ArrayList<>();

    public RequestParams() {
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String key, File file) {
        bodyParams.add(new Object[]{key, file});
    }

    /** Each entry is {name, value}. */
    public List<String[]> getHeaders() {
        return headers;
    }

    /** Each entry is {name, value}; value is a String (maybe null) or a File. */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }

    public boolean hasFile() {
        for (Object[] param : bodyParams) {
            if (param[1] instanceof File) {
                return true;
            }
        }
        return false;
    }
}
