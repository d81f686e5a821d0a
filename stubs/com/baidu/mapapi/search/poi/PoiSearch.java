// Stand-in for the Baidu Search SDK's PoiSearch (which asks Baidu's servers): a small working
// replacement over the place file (see com.baidu.mapapi.search.core.PlaceFile). searchNearby keeps
// the places within the radius of the centre whose name or address contains the keyword, orders
// them nearest first, and answers page pageNum (from 0) of pageCapacity places, later, on the main
// thread. After destroy() nothing more is answered.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceFile;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final PoiResult result;
        if (option.keyword == null || option.keyword.trim().isEmpty()) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, 0);
        } else {
            List<PlaceFile.Place> found = PlaceFile.nearby(option.location.latitude, option.location.longitude,
                    option.radius, option.keyword);
            int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
            int from = option.pageNum * capacity;
            if (option.pageNum < 0 || from >= found.size()) {
                result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, found.size());
            } else {
                List<PoiInfo> page = new ArrayList<>();
                for (int i = from; i < found.size() && i < from + capacity; i++) {
                    page.add(found.get(i).toPoiInfo());
                }
                result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, page, found.size());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
