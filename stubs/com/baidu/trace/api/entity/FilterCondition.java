// Stand-in for the Baidu Trace SDK's FilterCondition: which entities a search keeps (active since
// activeTime, a Unix time in seconds; and, when given, only the named ones).
package com.baidu.trace.api.entity;

import java.util.List;

public class FilterCondition {
    long activeTime;
    List<String> entityNames;

    public void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }

    public void setEntityNames(List<String> entityNames) {
        this.entityNames = entityNames;
    }
}
