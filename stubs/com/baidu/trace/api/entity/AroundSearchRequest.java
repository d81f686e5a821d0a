// Stand-in for the Baidu Trace SDK's AroundSearchRequest: entities of a service within radius
// metres of a centre, filtered, one page (pageIndex from 1). Points are always bd09ll.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

public class AroundSearchRequest {
    final long serviceId;
    final FilterCondition filterCondition;
    final int pageIndex;
    final int pageSize;
    LatLng center;
    double radius;

    public AroundSearchRequest(int tag, long serviceId, FilterCondition filterCondition, CoordType coordTypeOutput,
                               int pageIndex, int pageSize) {
        this.serviceId = serviceId;
        this.filterCondition = filterCondition;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
