// Stand-in for the Baidu Map SDK's MarkerOptions: a marker's position, icon and appear animation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Only records a marker's settings; in this stub nothing draws the marker or plays its animation,
 * unlike Baidu's map.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private MarkerAnimateType animateType = MarkerAnimateType.none;
    private int period = 20;

    public enum MarkerAnimateType {
        none, grow, jump
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    public MarkerOptions period(int period) {
        this.period = period;
        return this;
    }
}
