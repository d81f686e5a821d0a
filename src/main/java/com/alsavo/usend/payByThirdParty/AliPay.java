package com.alsavo.usend.payByThirdParty;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.alsavo.cropproduct.alsavo_frame.util.AppManager;
import com.alsavo.usend.payByThirdParty.aliPay.AliPayCallBack;

import java.util.Map;

/**
 * Pays one signed order string (pay_string from Pay/getAlipayParam) with the Alipay SDK on the
 * top activity. The SDK call blocks, so it runs on its own thread; the callback is told the
 * outcome on the main thread.
 */
public class AliPay {

    private String payString;
    private AliPayCallBack callBack;

    public AliPay(String payString, AliPayCallBack callBack) {
        this.payString = payString;
        this.callBack = callBack;
    }

    public void pay() {
        final Activity activity = AppManager.getInstance().getTopActivity();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                Map<String, String> result = payTask.payV2(payString, true);
                final String resultStatus = result.get("resultStatus");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus)) {
                            callBack.onComplete();
                        } else if ("8000".equals(resultStatus)) {
                            callBack.onProcessing();
                        } else {
                            callBack.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
