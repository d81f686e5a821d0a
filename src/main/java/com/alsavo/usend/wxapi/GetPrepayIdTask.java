package com.alsavo.usend.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Starts a WeChat payment from the values of the Pay/getWXParam reply (the server has already
 * made the prepay order and signed it). WeChat's answer comes back to WXPayEntryActivity.
 */
public class GetPrepayIdTask {

    private Context context;
    private String sign;
    private String appid;
    private String nonce_str;
    private String packageValue;
    private String time_stamp;
    private String prepay_id;
    private String mch_id;
    private String extData;

    public GetPrepayIdTask(Context context, String sign, String appid, String nonce_str, String packageValue,
                           String time_stamp, String prepay_id, String mch_id, String extData) {
        this.context = context;
        this.sign = sign;
        this.appid = appid;
        this.nonce_str = nonce_str;
        this.packageValue = packageValue;
        this.time_stamp = time_stamp;
        this.prepay_id = prepay_id;
        this.mch_id = mch_id;
        this.extData = extData;
    }

    public void execute() {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = mch_id;
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        req.timeStamp = time_stamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
        api.registerApp(appid);
        api.sendReq(req);
    }
}
