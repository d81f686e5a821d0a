// Stand-in for the Baidu Search SDK's ReverseGeoCodeResult: for a point, the address of the nearest
// known place (with its street and number split out) and the places around the point, nearest
// first, or no list (null) when none is around (error RESULT_NOT_FOUND when no known place is near
// enough to name the spot).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;
    private final AddressComponent addressDetail;
    private final List<PoiInfo> poiList;

    public static class AddressComponent {
        public String street;
        public String streetNumber;

        public AddressComponent() {
        }
    }

    ReverseGeoCodeResult(ERRORNO error, LatLng location, String address, AddressComponent addressDetail,
                         List<PoiInfo> poiList) {
        this.error = error;
        this.location = location;
        this.address = address;
        this.addressDetail = addressDetail;
        this.poiList = poiList;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
