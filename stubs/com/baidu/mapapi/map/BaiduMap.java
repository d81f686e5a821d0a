// Stand-in for the Baidu Map SDK's BaiduMap: keeps the map status (centre and zoom), the overlays,
// the info window and the "my location" data. Setting the status tells the status-change listener
// on the main thread (start, change, then finish with the new status), as a user's drag does. In
// FOLLOWING mode, with my-location enabled, new location data moves the centre to it the same way.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /** Reason given to onMapStatusChangeStart(MapStatus, int) for a change made by the app. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Baidu's map opens on Beijing (Tiananmen) at zoom 12 until the app moves it.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.914935, 116.403119), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private InfoWindow infoWindow;
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap() {
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        if (myLocationEnabled && data != null && locationConfiguration != null
                && locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            LatLng point = new LatLng(data.latitude, data.longitude);
            if (point.latitude != mapStatus.target.latitude || point.longitude != mapStatus.target.longitude) {
                changeStatus(new MapStatus(point, mapStatus.zoom));
            }
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        changeStatus(update.apply(mapStatus));
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            overlays.add(options);
        }
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    private void changeStatus(final MapStatus status) {
        mapStatus = status;
        // The listener set when the change is made is told of it (none yet: nobody is told).
        final OnMapStatusChangeListener l = statusChangeListener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onMapStatusChangeStart(status);
                l.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATION);
                l.onMapStatusChange(status);
                l.onMapStatusChangeFinish(status);
            }
        });
    }
}
