// Stand-in for the Baidu Search SDK's GeoCoder (which asks Baidu's servers): a small working
// replacement over the place file (see com.baidu.mapapi.search.core.PlaceFile). geocode finds the
// place whose city and name/address match the text and reports its point and address;
// reverseGeoCode reports the address of the nearest place (within 10 km) and the places within
// 1000 m of the point, nearest first, at most 10 (as Baidu's, no list when none is that near).
// Results arrive later on the main thread. After destroy() nothing more is answered.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceFile;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
    /** Farthest a known place may be from the point to give it its address. */
    private static final double ADDRESS_RANGE = 10000;
    /** Radius and count of the places listed around a reverse-geocoded point. */
    private static final double POI_RADIUS = 1000;
    private static final int POI_COUNT = 10;
    /** "黄浦区人民大道200号" → district, street "人民大道", number "200号". */
    private static final Pattern ADDRESS = Pattern.compile("^(?:[^区县]*[区县])?([^0-9]*?)([0-9]+号.*)?$");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (option == null) {
            return false;
        }
        PlaceFile.Place place = PlaceFile.geocode(option.city, option.address);
        final GeoCodeResult result = place == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.location(), place.city + place.address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        LatLng point = option.location;
        List<PlaceFile.Place> near = PlaceFile.nearby(point.latitude, point.longitude, ADDRESS_RANGE, null);
        final ReverseGeoCodeResult result;
        if (near.isEmpty()) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, point, null, null, null);
        } else {
            PlaceFile.Place nearest = near.get(0);
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            Matcher m = ADDRESS.matcher(nearest.address);
            if (m.matches()) {
                detail.street = m.group(1);
                detail.streetNumber = m.group(2) == null ? "" : m.group(2);
            } else {
                detail.street = nearest.address;
                detail.streetNumber = "";
            }
            List<PoiInfo> pois = new ArrayList<>();
            for (PlaceFile.Place p : near) {
                if (pois.size() >= POI_COUNT
                        || PlaceFile.distance(point.latitude, point.longitude, p.lat, p.lng) > POI_RADIUS) {
                    break;
                }
                pois.add(p.toPoiInfo());
            }
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point,
                    nearest.city + nearest.address, detail, pois.isEmpty() ? null : pois);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
