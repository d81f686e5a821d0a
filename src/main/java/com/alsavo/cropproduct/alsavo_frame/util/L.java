package com.alsavo.cropproduct.alsavo_frame.util;

import android.util.Log;

/**
 * Error-level logging. A null message is logged as "null".
 */
public class L {

    private static final String TAG = "alsavo_frame";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
