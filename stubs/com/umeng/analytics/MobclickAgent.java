/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (Umeng is not served here;
 * analytics is an outside service): it takes the call and records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }
}
