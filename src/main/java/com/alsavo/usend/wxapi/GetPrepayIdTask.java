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
    private PayReq req = new PayReq();

    public GetPrepayIdTask(Context context, String sign, String appid, String nonce_str, String packageValue,
                           String time_stamp, String prepay_id, String mch_id, String extData) {
        this.context = context;
        req.appId = appid;
        req.partnerId = mch_id;
        req.prepayId = prepay_id;
        req.nonceStr = nonce_str;
        req.timeStamp = time_stamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
    }

    public void execute() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId);
        api.registerApp(req.appId);
        api.sendReq(req);
    }
}
