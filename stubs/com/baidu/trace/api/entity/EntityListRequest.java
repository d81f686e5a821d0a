// Stand-in for the Baidu Trace SDK's EntityListRequest: entities of a service, filtered (by names
// and active time), one page (pageIndex from 1). Points are always bd09ll.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.CoordType;

public class EntityListRequest {
    final long serviceId;
    final FilterCondition filterCondition;
    final int pageIndex;
    final int pageSize;

    public EntityListRequest(int tag, long serviceId, FilterCondition filterCondition, CoordType coordTypeOutput,
                             int pageIndex, int pageSize) {
        this.serviceId = serviceId;
        this.filterCondition = filterCondition;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
