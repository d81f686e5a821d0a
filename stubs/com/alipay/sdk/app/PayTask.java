/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the Alipay SDK is not served here;
 * payment is an outside billing service). payV2 (run off the main thread, as the real one needs)
 * answers at once as a phone where the user leaves the payment unpaid: resultStatus "6001"
 * (用户中途取消), memo "用户取消", result "".
 *
 * FOR TESTS ONLY: setPaid(true) makes later payments answer resultStatus "9000" (paid) with a
 * minimal result; setPaid(false) restores the default. The app never calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: see the comment at the top of this file. */
    public static void setPaid(boolean paidForTests) {
        paid = paidForTests;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        return result;
    }
}
