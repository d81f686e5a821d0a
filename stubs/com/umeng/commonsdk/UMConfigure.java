/*
 * Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (Umeng is not served here; analytics is
 * an outside service): it takes the call and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private UMConfigure() {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
