// Stand-in for the Baidu Trace SDK's EntityInfo: a tracked entity (a courier) and its latest
// location.
package com.baidu.trace.api.entity;

public class EntityInfo {
    private final LatestLocation latestLocation;

    EntityInfo(LatestLocation latestLocation) {
        this.latestLocation = latestLocation;
    }

    public LatestLocation getLatestLocation() {
        return latestLocation;
    }
}
