// Stand-in for the Baidu Search SDK's PoiInfo: one place (point of interest) in a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String phoneNum;
    public LatLng location;
}
