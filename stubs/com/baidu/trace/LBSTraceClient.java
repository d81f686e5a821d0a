// Stand-in for the Baidu Trace SDK's LBSTraceClient (which asks Baidu's trace server): a small
// working replacement over the couriers' latest positions in /com/baidu/trace/couriers.csv (see
// api.entity.CourierFile). aroundSearchEntity answers the request's service's entities within its
// radius of its centre and active since its active time; queryEntityList the named entities of
// the service active since the active time. Answers come later, on the main thread. The couriers'
// report times count back from when this client was created.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.entity.AroundSearchRequest;
import com.baidu.trace.api.entity.AroundSearchResponse;
import com.baidu.trace.api.entity.CourierFile;
import com.baidu.trace.api.entity.EntityListRequest;
import com.baidu.trace.api.entity.EntityListResponse;
import com.baidu.trace.api.entity.OnEntityListener;

public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long startSeconds = System.currentTimeMillis() / 1000;

    public LBSTraceClient(Context context) {
    }

    public void aroundSearchEntity(AroundSearchRequest request, final OnEntityListener listener) {
        final AroundSearchResponse response = CourierFile.aroundSearch(request, startSeconds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAroundSearchCallback(response);
                }
            }
        });
    }

    public void queryEntityList(EntityListRequest request, final OnEntityListener listener) {
        final EntityListResponse response = CourierFile.entityList(request, startSeconds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEntityListCallback(response);
                }
            }
        });
    }
}
