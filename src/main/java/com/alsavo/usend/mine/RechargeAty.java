/*
 * Runs an account recharge. The user picks a channel, the server creates an order, and the
 * channel's payment SDK is launched. The server is then asked for the order's result. Each server
 * reply comes back to onComplete, which tells them apart by URL path: recharge leads to the
 * channel parameters, then to the Alipay or WeChat payment, then to findPayResult. Alipay reports
 * back through its callback, while WeChat reports back through the "wx_pay" broadcast to getMsg.
 * pay_type and order_id link these steps and must be set before the later ones run.
 */
package com.alsavo.usend.mine;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.payByThirdParty.AliPay;
import com.alsavo.usend.payByThirdParty.aliPay.AliPayCallBack;
import com.alsavo.usend.wxapi.GetPrepayIdTask;
import com.alsavo.usend.wxapi.MyReceiver;

import java.util.Map;

public class RechargeAty extends BaseAty implements MyReceiver.Message {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_account)
    private EditText et_account;
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.tv_recharge_desc)
    private TextView tv_recharge_desc;
    @ViewInject(R.id.tv_choice_type)
    private TextView tv_choice_type;
    private MyReceiver myReceiver;
    /**
     * "1" means WeChat and "2" means Alipay, set in onActivityResult. Empty means no channel is
     * chosen yet and blocks the recharge.
     */
    private String pay_type = "";
    /**
     * Set from the recharge response. The Alipay callback and getMsg both query the payment result
     * with it.
     */
    private String order_id;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_recharge;
    }

    @Override
    protected void initialized() {
        tv_title.setText("账户充值");
        Bundle bundle = getIntent().getExtras();
        // Expects an extras Bundle with "recharge_desc", as MyWalletAty sends.
        tv_recharge_desc.setText(bundle.getString("recharge_desc"));
    }

    @Override
    protected void requestData() {
        //微信支付的广播接收器
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_pay");
        registerReceiver(myReceiver, filter);
        myReceiver.setMessage(this);
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> result) {
        super.onComplete(url, json, message, result);
        //充值
        if (url.contains("Member/recharge")) {
            if (result.get("code").equals("1")) {
                // Replaces result with the parsed "data" object, so the lines below read fields of
                // the order.
                result = JSONUtils.parseKeyAndValueToMap(result.get("data"));
                showProgressDialog();
                order_id = result.get("order_id");
                // Only "1" leads to WeChat. Any other value, in practice "2", asks for Alipay
                // parameters.
                if (pay_type.equals("1")) {
                    Wallet.getWXParam(order_id, "1", "", this);
                } else {
                    Wallet.getAlipayParam(order_id, "1", "", this);
                }
            }
        }
        //支付宝
        if (url.contains("Pay/getAlipayParam")) {
            if (result.get("code").equals("1")) {
                result = JSONUtils.parseKeyAndValueToMap(result.get("data"));
                AliPay aliPay = new AliPay(result.get("pay_string"), new AliPayCallBack() {
                    // The SDK result alone is not trusted. The server is asked for the order's
                    // status, and onFailure and onProcessing only log.
                    @Override
                    public void onComplete() {
                        // The result is queried for the recharge order just made.
                        if (!order_id.equals(""))
                            Wallet.findPayResult(order_id, "1", RechargeAty.this);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("_______alipay", "onFailure");
                    }

                    @Override
                    public void onProcessing() {
                        Log.e("_______alipay", "onProcessing");
                    }
                });
                aliPay.pay();
            }
        }
        //微信支付
        if (url.contains("Pay/getWXParam")) {
            if (result.get("code").equals("1")) {
                result = JSONUtils.parseKeyAndValueToMap(result.get("data"));
                // Passes the server-signed WeChat fields in the order the task's constructor takes
                // them. The outcome comes back later through the "wx_pay" broadcast.
                GetPrepayIdTask wxPay = new GetPrepayIdTask(
                        RechargeAty.this, result.get("sign")
                        , result.get("appid")
                        , result.get("nonce_str")
                        , result.get("package")
                        , result.get("time_stamp")
                        , result.get("prepay_id")
                        , result.get("mch_id")
                        , ""
                );
                wxPay.execute();
            }
        }
        //查看支付结果
        if (url.contains("Pay/findPayResult")) {
            if (result.get("code").equals("1")) {
                Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result.get("data"));
                // Only "0" and "1" are handled. Any other status leaves the screen open with no
                // message.
                switch (map.get("status")) {
                    case "0"://支付失败
                        showToast("支付失败，请稍后重试！");
                        break;
                    case "1"://支付成功
                        showToast("支付成功！");
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    @OnClick({R.id.tv_choice_type, R.id.btn_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choice_type:
                // Request code 1 is matched in onActivityResult below.
                startActivityForResult(ChoiceRechargeTypeAty.class, null, 1);
                break;
            case R.id.btn_login:
                // Stops the request until a channel has been chosen.
                if (pay_type.equals("")) {
                    showToast("请选择支付方式！");
                } else {
                    // Sends the account and amount as typed, with no check here. The reply is
                    // routed in onComplete by its "Member/recharge" path.
                    Wallet.recharge(et_account.getText().toString(), et_money.getText().toString(), pay_type, this);
                    showProgressDialog();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 1, set by ChoiceRechargeTypeAty, changes anything. Backing out
                // returns a cancelled code, and then the earlier choice stays.
                switch (resultCode) {
                    case 1:
                        if (data.getStringExtra("type").equals("1")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_zhifubao);
                            tv_choice_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            tv_choice_type.setCompoundDrawablePadding(20);
                            tv_choice_type.setText("支付宝支付方式");
                            // A choice of "1" (Alipay) is stored as pay_type "2".
                            pay_type = "2";
                        } else {
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_wechat);
                            tv_choice_type.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            tv_choice_type.setCompoundDrawablePadding(20);
                            tv_choice_type.setText("微信支付方式");
                            // Any other choice (WeChat) is stored as pay_type "1".
                            pay_type = "1";
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Called once per registration, because the receiver is unregistered here. A second WeChat
     * payment on this screen would not be heard.
     */
    @Override
    public void getMsg(String msg) {
        //获取微信支付的广播
        unregisterReceiver(myReceiver);
        Wallet.findPayResult(order_id, "1", this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
