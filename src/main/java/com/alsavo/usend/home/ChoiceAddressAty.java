/*
 * Picks a location on a Baidu map and returns it to the caller. The current coordinates can come
 * from a GPS fix, a map drag, a city choice or a search result. Reverse geocoding then fills the
 * two address lines and a list of nearby places. The history and saved tabs replace that list with
 * addresses loaded from the server. Shared state is the lat, lng and mobile strings, plus
 * is_SearchAddress, which stops reverse-geocode results from overwriting the address lines after a
 * search pick. Confirm sends the address texts, house number, coordinates and mobile back with
 * result code 17.
 */
package com.alsavo.usend.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.CollectAddressAdapter;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.login.SleCityAty;
import com.alsavo.usend.utils.Distance;
import com.alsavo.usend.utils.LocationGps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择地址
 */
public class ChoiceAddressAty extends BaseAty implements LocationGps.LocationGpsListener, OnGetGeoCoderResultListener {

    @ViewInject(R.id.mapView)
    private MapView mapView;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    /**
     * Singleton location source with this activity as its listener. Each startGps is followed by
     * one setGpsData call, which stops it again.
     */
    private LocationGps gps;
    private BaiduMap mBaiduMap;
    private MyLocationConfiguration myLocationConfiguration;
    private float accuracy;
    // 地理编码 / 逆地理编码
    private GeoCoder mSearch = null;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_addresss)
    private TextView tv_addresss;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.img_search)
    private ImageView img_search;
    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;
    private CollectAddressAdapter addressAdapter;
    /**
     * Replaced by the POI list of each successful reverse-geocode result.
     */
    private List<PoiInfo> poiInfos = new ArrayList<>();
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_fjdd)
    private TextView tv_fjdd;
    @ViewInject(R.id.tv_lsjl)
    private TextView tv_lsjl;
    @ViewInject(R.id.tv_scdd)
    private TextView tv_scdd;
    @ViewInject(R.id.v_fjdd)
    private View v_fjdd;
    @ViewInject(R.id.v_lsjl)
    private View v_lsjl;
    @ViewInject(R.id.v_scdd)
    private View v_scdd;

    /**
     * Coordinates are kept as decimal strings and stay empty until the first fix. A GPS fix, the
     * end of a map drag, a geocode result, a search pick or a list choice overwrites them, and they
     * are returned as they are on confirm.
     */
    private String lng = "";
    private String lat = "";
    /**
     * Filled only when a server address is chosen. Picking a nearby place clears it, and confirm
     * returns it.
     */
    private String mobile = "";
    /**
     * City of the last GPS fix, or null before the first one. onActivityResult compares the picked
     * city against it.
     */
    private String city_name;

    /**
     * Set true once the search screen is launched. While true, reverse-geocode results leave the
     * address lines alone. Only a map drag or opening the city picker sets it back to false.
     */
    private boolean is_SearchAddress = false;
    BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            // Stopping GPS as a drag begins keeps a later fix from pulling lat and lng away from
            // the spot being dragged to.
            gps.stopGps();
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            gps.stopGps();
            is_SearchAddress = false;
            LatLng targetLatLng = mapStatus.target;
            // The address and nearby list arrive asynchronously in onGetReverseGeoCodeResult, but
            // the coordinates are taken from the map centre at once.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(targetLatLng));
            lat = "" + targetLatLng.latitude;
            lng = "" + targetLatLng.longitude;
            select(1);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_choice_address;
    }

    @Override
    protected void initialized() {
        // 地理编码 / 逆地理编码
        mSearch = GeoCoder.newInstance();
        // Results of both geocode and reverseGeoCode calls are delivered to this activity's two
        // callbacks.
        mSearch.setOnGetGeoCodeResultListener(this);

        // 设置标题
        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry extras with a title; the same bundle is later
        // forwarded to the search screen.
        tv_title.setText(extras.getString("title"));
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_home_address_sle);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_right.setCompoundDrawables(null, null, drawable, null);
        tv_right.setText("");

        // 设置加载
        showProgressDialog();
    }

    @Override
    protected void requestData() {
        // 设置城市名
        tv_right.setText(getCity());
        // 设置空数据
        lv_address.setEmptyView(tv_null);
        // 加载
        showProgressDialog();
        gps = LocationGps.getInstance();
        gps.setListener(this);
        // The fix arrives in setGpsData, which also removes the progress dialog shown just above.
        gps.startGps();
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // FOLLOWING mode keeps the map centred on the location dot supplied through
        // setMyLocationData.
        myLocationConfiguration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.FOLLOWING,
                false,
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_my_location),
                0xffffff,
                0xffffff);

        mBaiduMap.setMyLocationConfiguration(myLocationConfiguration);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
        mBaiduMap.setOnMapStatusChangeListener(listener);

        // 附近地点
        tv_fjdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_null.setVisibility(View.GONE);
                // Returns to the nearby view and requests one fresh GPS fix.
                select(1);
                gps.startGps();
                showProgressDialog();
            }
        });
        // 历史记录
        tv_lsjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_null.setVisibility(View.GONE);
                select(2);
                // Asks the server for the address list with type "1" and the current coordinates;
                // the reply is handled in onComplete.
                Member.g().addressList("1", lng, lat, ChoiceAddressAty.this);
                showProgressDialog();
            }
        });
        // 收藏地址
        tv_scdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_null.setVisibility(View.GONE);
                select(3);
                // Same request as the history tab but with type "2".
                Member.g().addressList("2", lng, lat, ChoiceAddressAty.this);
                showProgressDialog();
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching extras and adds the current coordinates. Request code 1 is
                // shared with the city picker, so the two are told apart by result code in
                // onActivityResult.
                Bundle bundle = getIntent().getExtras();
                bundle.putString("title", bundle.getString("title"));
                bundle.putString("lat", lat);
                bundle.putString("lng", lng);
                startActivityForResult(SearchAddressAty.class, bundle, 1);
                is_SearchAddress = true;
            }
        });

    }


    @Override
    public void onComplete(String url, String json, String message, Map<String, String> param) {
        super.onComplete(url, json, message, param);
        // Only address-list replies are handled. A code other than "1" leaves the current list as
        // it is.
        if (url.contains("Address/addressList")) {
            Gson gson = new Gson();
            AddressList addressList = gson.fromJson(json, AddressList.class);
            if (addressList.getCode().equals("1")) {
                addressAdapter = new CollectAddressAdapter(this, addressList.getData());
                lv_address.setAdapter(addressAdapter);
                addressAdapter.setOnChoice(new CollectAddressAdapter.OnChoice() {
                    @Override
                    public void getOnChoice(int p) {
                        // p is the chosen row; the same row supplies both address lines, the
                        // coordinates, the contact mobile and the house number.
                        tv_address.setText(addressList.getData().get(p).getSimple_address());
                        tv_addresss.setText(addressList.getData().get(p).getDetail_address());
                        lng = addressList.getData().get(p).getLng();
                        lat = addressList.getData().get(p).getLat();
                        mobile = addressList.getData().get(p).getMobile();
                        et_address.setText(addressList.getData().get(p).getHouse_number());
                    }
                });
            }
        }
    }

    @Override
    public void onError(String url, Map<String, String> param) {
        // Any failed request swaps in an empty list, so the empty view set in requestData is
        // shown.
        removeProgressDialog();
        List<AddressList.DataBean> dataBeanList = new ArrayList<>();
        addressAdapter = new CollectAddressAdapter(this, dataBeanList);
        lv_address.setAdapter(addressAdapter);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_address.setText("");
                tv_addresss.setText("");
                lng = "";
                lat = "";
            }
        });
    }

    /**
     * 选项切换
     *
     * @param p
     */
    private void select(int p) {
        // 1 is nearby, 2 is history, 3 is saved. The chosen tab gets a visible underline and red
        // text; the other underlines become INVISIBLE, so they keep their space. Any other value
        // changes nothing.
        switch (p) {
            case 1:
                v_fjdd.setVisibility(View.VISIBLE);
                v_lsjl.setVisibility(View.INVISIBLE);
                v_scdd.setVisibility(View.INVISIBLE);
                tv_fjdd.setTextColor(Color.parseColor("#FF2D50"));
                tv_lsjl.setTextColor(Color.parseColor("#000000"));
                tv_scdd.setTextColor(Color.parseColor("#000000"));
                break;
            case 2:
                v_fjdd.setVisibility(View.INVISIBLE);
                v_lsjl.setVisibility(View.VISIBLE);
                v_scdd.setVisibility(View.INVISIBLE);
                tv_fjdd.setTextColor(Color.parseColor("#000000"));
                tv_lsjl.setTextColor(Color.parseColor("#FF2D50"));
                tv_scdd.setTextColor(Color.parseColor("#000000"));
                break;
            case 3:
                v_fjdd.setVisibility(View.INVISIBLE);
                v_lsjl.setVisibility(View.INVISIBLE);
                v_scdd.setVisibility(View.VISIBLE);
                tv_fjdd.setTextColor(Color.parseColor("#000000"));
                tv_lsjl.setTextColor(Color.parseColor("#000000"));
                tv_scdd.setTextColor(Color.parseColor("#FF2D50"));
                break;
        }

    }

    @OnClick({R.id.tv_done, R.id.tv_right})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // 选择城市
                Bundle bundle = new Bundle();
                // The city picker receives the current label and replies with RESULT_OK.
                bundle.putString("city", tv_right.getText().toString());
                // Cleared so the reverse geocode that follows a city change writes the address
                // lines again.
                is_SearchAddress = false;
                startActivityForResult(SleCityAty.class, bundle, 1);
                break;
            case R.id.tv_done:
                // 确定
                Intent intent = new Intent();
                // Any field that was never filled goes back as an empty string, including lat and
                // lng before the first fix.
                intent.putExtra("address", tv_address.getText().toString());
                intent.putExtra("addresss", tv_addresss.getText().toString());
                intent.putExtra("et_address", et_address.getText().toString());
                intent.putExtra("lng", lng);
                intent.putExtra("lat", lat);
                intent.putExtra("mobile", mobile);
                setResult(17, intent);
                finish();
                break;
        }
    }

    @Override
    public void setGpsData(BDLocation location) {
        // Recorded so onActivityResult can tell whether a picked city differs from the one
        // located.
        city_name = location.getCity();
        // One fix per start: GPS is stopped as soon as a location arrives.
        gps.stopGps();
        removeProgressDialog();
        accuracy = location.getRadius();
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100)
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);

        // A fix overwrites whatever coordinates a drag, search or list choice had set.
        lat = "" + location.getLatitude();
        lng = "" + location.getLongitude();
        tv_right.setText(location.getCity());
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBaiduMap.setMyLocationEnabled(false);
        // A fix still awaited is no longer wanted, and the geocoder is released.
        gps.stopGps();
        mSearch.destroy();
        mapView.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // On failure only a toast is shown; lat, lng and the list stay as they were.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ChoiceAddressAty.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // Existing overlays are cleared before one marker is placed at the geocoded point and the
        // map is centred on it.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(geoCodeResult.getLocation())
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_my_location)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation()));
        String.format("纬度：%f 经度：%f", geoCodeResult.getLocation().latitude,
                geoCodeResult.getLocation().longitude);


        //逆地理编码
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(geoCodeResult.getLocation()));

        lat = "" + geoCodeResult.getLocation().latitude;
        lng = "" + geoCodeResult.getLocation().longitude;
        select(1);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(ChoiceAddressAty.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // On success the progress dialog is removed and all overlays are cleared.
        removeProgressDialog();
        mBaiduMap.clear();
        // After a search pick the address lines already hold the chosen place, so only the nearby
        // list is rebuilt.
        if (!is_SearchAddress) {
            tv_address.setText(reverseGeoCodeResult.getAddress());

            ReverseGeoCodeResult.AddressComponent addressDetail = new ReverseGeoCodeResult.AddressComponent();
            addressDetail = reverseGeoCodeResult.getAddressDetail();
            if (addressDetail != null) {
                // The second line joins street and street number with no separator.
                tv_addresss.setText(addressDetail.street + addressDetail.streetNumber);
            }
        }

        //获取周边POI信息
        poiInfos = reverseGeoCodeResult.getPoiList();
        List<AddressList.DataBean> dataBeanList = new ArrayList<>();
        // A null POI list yields an empty list. Each POI becomes a row built from its index,
        // phone, address, name, coordinates and distance from the geocoded point.
        for (int i = 0; poiInfos != null && i < poiInfos.size(); i++) {
            dataBeanList.add(new AddressList.DataBean(
                    "" + i,
                    poiInfos.get(i).phoneNum,
                    poiInfos.get(i).address,
                    poiInfos.get(i).name,
                    "",
                    poiInfos.get(i).location.longitude + "",
                    poiInfos.get(i).location.latitude + "",
                    Distance.getLatLngDistance(reverseGeoCodeResult.getLocation(), poiInfos.get(i).location)));
        }

        addressAdapter = new CollectAddressAdapter(this, dataBeanList);
        lv_address.setAdapter(addressAdapter);
        addressAdapter.setOnChoice(new CollectAddressAdapter.OnChoice() {
            @Override
            public void getOnChoice(int p) {
                tv_address.setText(dataBeanList.get(p).getSimple_address());
                tv_addresss.setText(dataBeanList.get(p).getDetail_address());
                lng = dataBeanList.get(p).getLng();
                lat = dataBeanList.get(p).getLat();
                // Nearby places carry no saved contact, so mobile is cleared. Unlike server
                // addresses, et_address is left untouched.
                mobile = "";
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers both the city picker (RESULT_OK) and the search screen (17).
        if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_OK:
                    select(1);
                    tv_right.setText(data.getStringExtra("city_name"));
                    // A different city, or no fix yet (city_name null), geocodes the city name
                    // plus a fixed suffix so the map moves into that city. The located city just
                    // restarts GPS.
                    if (!data.getStringExtra("city_name").equals(city_name)) {
                        mSearch.geocode(new GeoCodeOption()
                                .city(data.getStringExtra("city_name"))
                                .address(data.getStringExtra("city_name") + "政府"));
                    } else {
                        gps.startGps();
                    }
                    break;
                case 17:
                    select(1);
                    tv_right.setText(data.getStringExtra("city_name"));
                    // If this geocode succeeds, its callback later replaces lat and lng with the
                    // geocoded location and requests another reverse geocode.
                    mSearch.geocode(new GeoCodeOption()
                            .city(data.getStringExtra("city_name"))
                            .address(data.getStringExtra("address")));
                    // The search screen must return lat and lng as numeric strings; a missing or
                    // malformed value makes parseFloat throw.
                    LatLng latLng = new LatLng(Float.parseFloat(data.getStringExtra("lat")), Float.parseFloat(data.getStringExtra("lng")));
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    // These are set after the requests are sent. With is_SearchAddress still true,
                    // the reverse-geocode result leaves them unchanged. lat and lng take the chosen
                    // place's coordinates, so a confirm returns them with its address even when the
                    // geocode finds nothing.
                    tv_address.setText(data.getStringExtra("address"));
                    tv_addresss.setText(data.getStringExtra("addresss"));
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    break;
            }
        }
    }
}
