// Stand-in for the Baidu Search SDK's PoiDetailResult: only a parameter type here (no detail
// search is ever made).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
