/*
 * Wraps one Baidu LocationClient behind a lazily created singleton. The constructor sets the
 * coordinate type and address option and registers a single SDK listener. That listener stores
 * each fix's latitude, longitude and a summary text, then forwards the fix to whichever page
 * listener is set at the time. Pages call setListener and then startGps, and stopGps ends updates
 * for everyone.
 */
package com.alsavo.usend.utils;

import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位封装（单例）。startGps 开始定位，每次定位结果先记下经纬度，再交给当前的监听者；
 * 监听者只有一个，每个页面 setListener(this) 时替换它。坐标为 bd09ll，并带城市名。
 */
public class LocationGps {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LocationGps instance;

    private LocationClient mLocationClient;
    private LocationGpsListener listener;
    /**
     * Stays 0 until the first fix arrives, as does longitude.
     */
    private double latitude;
    private double longitude;
    private String allText = "";

    public interface LocationGpsListener {
        void setGpsData(BDLocation location);
    }

    private LocationGps() {
        mLocationClient = new LocationClient(WeApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");       // 百度经纬度坐标，直接用于地图和检索
        option.setIsNeedAddress(true);      // 需要城市名
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null result is dropped, so the stored values keep the previous fix.
                if (location == null) {
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                allText = "纬度：" + latitude + " 经度：" + longitude
                        + " 城市：" + location.getCity() + " 精度：" + location.getRadius();
                // With no page listener set, the fix is only stored and can still be read through
                // the getters.
                if (listener != null) {
                    listener.setGpsData(location);
                }
            }
        });
    }

    public static LocationGps getInstance() {
        if (instance == null) {
            instance = new LocationGps();
        }
        return instance;
    }

    /**
     * Replaces any earlier listener, so only the page that set it last receives fixes.
     */
    public void setListener(LocationGpsListener listener) {
        this.listener = listener;
    }

    public void startGps() {
        mLocationClient.start();
    }

    public void stopGps() {
        mLocationClient.stop();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Empty until the first fix arrives.
     */
    public String getAllText() {
        return allText;
    }
}
