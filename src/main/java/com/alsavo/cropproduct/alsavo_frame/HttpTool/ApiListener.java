/*
 * Callbacks that ApiTool drives for each request: start, progress, cancel, success, server error,
 * expired token, and exceptions from parsing or transport.
 */
package com.alsavo.cropproduct.alsavo_frame.HttpTool;

import java.util.Map;

public interface ApiListener {
     void onComplete(String url, String api, String message, Map<String, String> extras);
     void onError(String url, Map<String, String> extras);
     void onCancelled();
     void onLoading(long total, long current, boolean isUploading);
     void TokenOvertime();
     void onStarted();
     void onException(Exception exception,String api);
}
