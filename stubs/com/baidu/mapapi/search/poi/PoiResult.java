// Stand-in for the Baidu Search SDK's PoiResult: one page of places and the total that matched.
// As Baidu's does, a search with no match, or a page past the last one, reports RESULT_NOT_FOUND
// and no list (getAllPoi() is null); the total still counts every match.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;
    private final int totalPoiNum;

    PoiResult(ERRORNO error, List<PoiInfo> allPoi, int totalPoiNum) {
        this.error = error;
        this.allPoi = allPoi;
        this.totalPoiNum = totalPoiNum;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
