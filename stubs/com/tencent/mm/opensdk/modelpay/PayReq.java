/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.modelpay.PayReq (the stand-in
 * replaces the real SDK here): a payment request built from the merchant server's prepay order.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
