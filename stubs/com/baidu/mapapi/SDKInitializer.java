// Stand-in for the Baidu Map SDK's SDKInitializer (not served here). The real one loads the
// native map engine and checks the app key; this one has nothing to load, so it only takes the call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
