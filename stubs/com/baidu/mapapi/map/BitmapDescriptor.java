// Stand-in for the Baidu Map SDK's BitmapDescriptor: names the image a marker is drawn with (here
// the app resource id it came from).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
