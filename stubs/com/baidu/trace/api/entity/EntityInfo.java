// Stand-in for the Baidu Trace SDK's EntityInfo: a tracked entity (a courier) and its latest
// location.
package com.baidu.trace.api.entity;

public class EntityInfo {
    final String entityName;
    private final LatestLocation latestLocation;

    EntityInfo(String entityName, LatestLocation latestLocation) {
        this.entityName = entityName;
        this.latestLocation = latestLocation;
    }

    public LatestLocation getLatestLocation() {
        return latestLocation;
    }
}
