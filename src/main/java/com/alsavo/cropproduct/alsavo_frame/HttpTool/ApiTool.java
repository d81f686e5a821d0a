/*
 * Sends GET or POST requests through xUtils HttpUtils and reports their outcome to an ApiListener.
 * Each request carries a token header read from the preferences of the top activity. The inner
 * callback passes start, cancel and progress straight through. On success, the body is first
 * checked by parseError for a code of "0", which goes to onError. Otherwise the body is parsed
 * into a map, and code "1" goes to onComplete while "-1" goes to TokenOvertime. Parse failures and
 * transport failures go to onException.
 */
package com.alsavo.cropproduct.alsavo_frame.HttpTool;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alsavo.cropproduct.alsavo_frame.util.AppManager;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.cropproduct.alsavo_frame.util.MapUtils;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTool {

    public void getApi(String URL, RequestParams requestParams, ApiListener apiListener) {
        // A new HttpUtils is built for each call, using the shared cache expiry constant.
        HttpUtils MjioHttpUtils = new HttpUtils();
        MjioHttpUtils.configCurrentHttpCacheExpiry(DEFULT_CURRENT_HTTP_CACHE_EXPIRY);
        // When no token is stored, an empty header value is sent.
        requestParams.addHeader("token", PreferencesUtils.getString(AppManager.getInstance().getTopActivity(),"token",""));
        MjioHttpUtils.send(HttpRequest.HttpMethod.GET, URL, requestParams, new DefaultRequestCallBack(apiListener));
    }

    public void postApi(String URL, RequestParams requestParams, ApiListener apiListener) {
        HttpUtils MjioHttpUtils = new HttpUtils();
        MjioHttpUtils.configCurrentHttpCacheExpiry(DEFULT_CURRENT_HTTP_CACHE_EXPIRY);
        requestParams.addHeader("token", PreferencesUtils.getString(AppManager.getInstance().getTopActivity(),"token",""));
        MjioHttpUtils.send(HttpRequest.HttpMethod.POST, URL, requestParams, new DefaultRequestCallBack(apiListener));
    }

    private class DefaultRequestCallBack extends RequestCallBack<String>{
        private ApiListener apiListener;
        public  DefaultRequestCallBack(ApiListener apiListener){
            this.apiListener = apiListener;
        }
        @Override
        public void onStart() {
            apiListener.onStarted();
        }

        @Override
        public void onCancelled() {
            apiListener.onCancelled();
        }

        @Override
        public void onLoading(long total, long current,
                              boolean isUploading) {
            apiListener.onLoading(total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                // This is non-empty only when the body is a JSON object whose code is "0".
                Map<String, String> map = parseError(responseInfo.result);
                if (MapUtils.isEmpty(map)) {
                    map = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
                    // A missing code makes get return null, so the exception thrown here ends up
                    // in onException. Codes other than "1" and "-1" trigger no callback at all.
                    if(map.get("code").equals("1")) {
                        // The api argument receives the raw response body, not an endpoint name.
                        apiListener.onComplete(this.getRequestUrl(), responseInfo.result, map.get("message"),map);
                    }else if (map.get("code").equals("-1")){
                        apiListener.TokenOvertime();
                    }
                } else {
                    apiListener.onError(this.getRequestUrl(), map);
                }
            }catch (Exception e){
                // The raw body is passed as the api argument, so the listener can see what failed
                // to parse.
                apiListener.onException(e,responseInfo.result);
            }

            // The body is logged after every success outcome, including the exception path.
            L.e("responseInfo.result",responseInfo.result);

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            apiListener.onException(error,msg);
        }

    }

    // 服务器返回错误
    private Map<String, String> parseError(String obj) {
        // A JSON array body is never treated as an error and skips object parsing.
        if (obj.startsWith("[") && obj.endsWith("]")) {
            return null;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(obj);
        } catch (JSONException e) {
            return null;
        }
        // optString yields an empty string for a missing key, so only a literal "0" counts as an
        // error.
        String flag = object.optString("code");
        if (flag != null && flag.equals("0")) {
            return JSONUtils.parseKeyAndValueToMap(obj);
        }
        return null;
    }

    /**
     * This is the cache expiry applied by both getApi and postApi.
     */
    private final int DEFULT_CURRENT_HTTP_CACHE_EXPIRY = 1000;
}
