// Stand-in for the Baidu Search SDK's PoiSortType: how nearby results are ordered.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
