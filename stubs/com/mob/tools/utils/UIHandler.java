/*
 * Stand-in for MobTools' com.mob.tools.utils.UIHandler (Mob's SDK is not served here):
 * sendEmptyMessage posts a message with the given what to the callback on the main thread.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

    private UIHandler() {
    }

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
