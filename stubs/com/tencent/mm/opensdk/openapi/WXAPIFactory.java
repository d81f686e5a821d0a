/*
 * Stand-in for the WeChat Open SDK's com.tencent.mm.opensdk.openapi.WXAPIFactory (the stand-in
 * replaces the real SDK here; WeChat Pay is an outside billing service). createWXAPI gives an
 * IWXAPI that acts as a phone whose WeChat leaves every payment unpaid: sendReq(PayReq) returns
 * true and then, on the main thread, answers the way WeChat does, by starting the app's activity
 * PACKAGE.wxapi.WXPayEntryActivity (PACKAGE = the context's package name, flag NEW_TASK) with the
 * answer in the intent's extras: errCode -2 (ERR_USER_CANCEL). handleIntent(intent, handler)
 * reads such an intent back into a PayResp and gives it to handler.onResp (false for other
 * intents).
 *
 * FOR TESTS ONLY: setPaid(true) makes later payments answer errCode 0 (ERR_OK); setPaid(false)
 * restores the default. The app never calls it.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private static volatile boolean paid;

    private WXAPIFactory() {
    }

    /** For tests only: see the comment at the top of this file. */
    public static void setPaid(boolean paidForTests) {
        paid = paidForTests;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }

    private static class StandInWXAPI implements IWXAPI {
        private final Context context;

        StandInWXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            String packageName = context.getPackageName();
            final Intent answer = new Intent();
            answer.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
            answer.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(answer);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
