// Stand-in for the Baidu Search SDK's PoiIndoorResult: only a parameter type here (no indoor
// search is ever made).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
