package com.alsavo.usend.payByThirdParty.aliPay;

/**
 * Outcome of an Alipay payment started with AliPay.pay(), delivered on the main thread.
 */
public interface AliPayCallBack {

    /**
     * Alipay reports the payment done (resultStatus 9000). The order's paid state is still
     * read from the server.
     */
    void onComplete();

    /**
     * Any other resultStatus: cancelled (6001), failed (4000), network error (6002) and so on.
     */
    void onFailure();

    /**
     * Alipay is still confirming the payment (resultStatus 8000).
     */
    void onProcessing();
}
