// Stand-in for the Baidu Search SDK's SearchResult: the base of every search result; `error` says
// whether the search found something (NO_ERROR) or not (RESULT_NOT_FOUND).
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
