// Stand-in for the Baidu Location SDK's LocationClient: a device, so a plain stand-in. start()
// takes one fix from the Java system property `usend.location` ("LAT,LNG,CITY", bd09ll, e.g.
// "31.2304,121.4737,上海市") and reports it to the registered listeners on the main thread, unless
// stop() came first. Without the property no fix comes. start() while started does nothing, as
// Baidu's does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Counts start() calls, so a fix pending from an earlier start is not reported after a restart. */
    private int round;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final int thisRound = ++round;
        String setting = System.getProperty("usend.location");
        if (setting == null || setting.trim().isEmpty()) {
            return;
        }
        String[] f = setting.split(",", 3);
        double lat = Double.parseDouble(f[0].trim());
        double lng = Double.parseDouble(f[1].trim());
        String city = f.length > 2 && option.isNeedAddress ? f[2].trim() : null;
        final BDLocation fix = new BDLocation(lat, lng, city);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || round != thisRound) {
                    return;
                }
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
