// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory: makes a BitmapDescriptor from an app
// drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
