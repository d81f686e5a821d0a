// Stand-in for the Baidu Map SDK's MapView: a renderer, so a plain view. It draws no tiles; it
// holds the BaiduMap (status, overlays, location data) that the screen works with. Inflatable from
// XML through the (Context, AttributeSet) constructor.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
