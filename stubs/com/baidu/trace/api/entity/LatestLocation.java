// Stand-in for the Baidu Trace SDK's LatestLocation: an entity's last reported point and its time
// (Unix seconds).
package com.baidu.trace.api.entity;

import com.baidu.trace.model.LatLng;

public class LatestLocation {
    private final LatLng location;
    final long locTime;

    LatestLocation(LatLng location, long locTime) {
        this.location = location;
        this.locTime = locTime;
    }

    public LatLng getLocation() {
        return location;
    }
}
