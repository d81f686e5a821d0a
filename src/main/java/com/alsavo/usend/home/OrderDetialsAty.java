/*
 * Shows one order's details and lets the user act on it according to the order's status.
 * requestData reads order_id from the launching intent, registers a receiver for the "wx_pay"
 * broadcast and requests the order info. onComplete handles every server reply by matching a URL
 * fragment; for order info it fills the views and sets btn_done's label, which onClick later
 * switches on. Paying opens a popup that asks the server for WeChat or Alipay parameters or a
 * balance payment, using the cou_id chosen on the coupon screen. WeChat and Alipay payments are
 * confirmed with findPayResult.
 */
package com.alsavo.usend.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Order;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.mine.CouponAty;
import com.alsavo.usend.payByThirdParty.AliPay;
import com.alsavo.usend.payByThirdParty.aliPay.AliPayCallBack;
import com.alsavo.usend.utils.DateUtils;
import com.alsavo.usend.wxapi.GetPrepayIdTask;
import com.alsavo.usend.wxapi.MyReceiver;

import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetialsAty extends BaseAty implements CommonPopupWindow.ViewInterface {

    /**
     * Read in requestData from the intent extra "order_id" and passed to every Order and Wallet
     * call and to each screen started from here; it stays null until requestData runs.
     */
    private String order_id;

    @Override

    @OnClick(value = {R.id.btn_done, R.id.rel_wuliu, R.id.tv_calls,R.id.tv_call})
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.btn_done:
                switch (btn_done.getText().toString()) {
                    case "立即支付":
                        // The popup is anchored to the tapped button and slides in at the bottom
                        // of the screen.
                        showPayPopup(view);
                        break;
                    case "取消订单":
                        bundle = new Bundle();
                        bundle.putString("order_id", order_id);
                        startActivity(CancelOrderAty.class, bundle);
                        break;
                    case "查看物流":
                        bundle = new Bundle();
                        bundle.putString("order_id", order_id);
                        startActivity(LogisticsLineAty.class, bundle);
                        break;
                    case "派单评价":
                        bundle = new Bundle();
                        bundle.putString("order_id", order_id);
                        startActivity(EvaluateAty.class, bundle);
                        break;
                    case "删除订单":
                        // Deleting asks for confirmation first. Only the positive button sends
                        // Order.deleteOrder, and its successful reply in onComplete closes this
                        // screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("确定删除订单？");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Order.deleteOrder(order_id, OrderDetialsAty.this);
                            }
                        });
                        builder.show();
                        break;
                    case "点击下单":
                        break;
                    case "再次下单":
                        break;
                }
                break;
            // onComplete makes this row visible for statuses "3" and "4". Tapping it opens the
            // same logistics screen as the "查看物流" button.
            case R.id.rel_wuliu:
                bundle = new Bundle();
                bundle.putString("order_id", order_id);
                startActivity(LogisticsLineAty.class, bundle);
                break;
            // tv_calls dials the pickup phone (mobile) and tv_call dials the receiving phone. Both
            // are "" until the first successful order-info reply fills them in.
            case R.id.tv_calls:
                call(mobile);
                break;
            case R.id.tv_call:
                call(receiving_mobile);
                break;
        }

    }
    @ViewInject(R.id.cb_is_cooler_box)
    private CheckBox cb_is_cooler_box;
    @ViewInject(R.id.cb_is_no_disturbing)
    private CheckBox cb_is_no_disturbing;
    @ViewInject(R.id.btn_done)
    private Button btn_done;
    @ViewInject(R.id.btn_dones)
    private Button btn_dones;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    @ViewInject(R.id.tv_reason_price)
    private TextView tv_reason_price;
    @ViewInject(R.id.tv_reason)
    private TextView tv_reason;
    @ViewInject(R.id.tv_order_price)
    private TextView tv_order_price;
    @ViewInject(R.id.tv_create_time)
    private TextView tv_create_time;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_order_sn)
    private TextView tv_order_sn;
    @ViewInject(R.id.tv_receiving_mobile)
    private TextView tv_receiving_mobile;
    @ViewInject(R.id.tv_receiving_address)
    private TextView tv_receiving_address;
    @ViewInject(R.id.tv_address_address)
    private TextView tv_address_address;
    @ViewInject(R.id.tv_require)
    private TextView tv_require;
    @ViewInject(R.id.tv_deal_time)
    private TextView tv_deal_time;
    @ViewInject(R.id.tv_service_type_name)
    private TextView tv_service_type_name;
    @ViewInject(R.id.img_type)
    private ImageView img_type;
    @ViewInject(R.id.tv_is_know_price)
    private TextView tv_is_know_price;
    @ViewInject(R.id.rel_is_know_price)
    private RelativeLayout rel_is_know_price;
    @ViewInject(R.id.rel_service_type_name)
    private RelativeLayout rel_service_type_name;
    @ViewInject(R.id.rel_wuliu)
    private RelativeLayout rel_wuliu;
    @ViewInject(R.id.tv_requiress)
    private TextView tv_requiress;
    @ViewInject(R.id.rel_shop_name)
    private RelativeLayout rel_shop_name;
    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_cou_price)
    private TextView tv_cou_price;
    @ViewInject(R.id.rel_cou_price)
    private RelativeLayout rel_cou_price;
    @ViewInject(R.id.rel_reason)
    private RelativeLayout rel_reason;
    @ViewInject(R.id.rel_mobile)
    private RelativeLayout rel_mobile;
    /**
     * Built in showPayPopup. onActivityResult reads its content view to show the chosen coupon and
     * the new payable amount.
     */
    private CommonPopupWindow commonPopupWindow;
    /**
     * Registered in requestData and unregistered in onDestroy; the two calls form a pair.
     */
    private MyReceiver myReceiver;

    /**
     * onComplete overwrites the price fields and phone numbers on each successful order-info
     * reply, and the pay popup and onClick read them. cou_id changes only when a coupon result
     * comes back, so it is sent as "" when no coupon was chosen.
     */
    private String receiving_mobile = "", mobile = "", cou_id = "", cost = "", order_price = "", cou_price = "0.00";

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_order_details;
    }

    @Override
    protected void initialized() {
        tv_title.setText("订单详情");
    }

    @Override
    protected void requestData() {

        // Whatever message the "wx_pay" broadcast carries, the handler does not act on it
        // directly. It asks the server for the payment result with type "2", and that reply is
        // handled in onComplete.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wx_pay");
        registerReceiver(myReceiver, filter);
        myReceiver.setMessage(new MyReceiver.Message() {
            @Override
            public void getMsg(String msg) {
                Wallet.findPayResult(order_id, "2", OrderDetialsAty.this);

            }
        });
        // Requires the launching intent to carry extras that contain "order_id".
        order_id = getIntent().getExtras().getString("order_id");
        // The reply comes back through onComplete under "Order/orderInfo". The progress dialog is
        // shown while it is pending.
        Order.orderInfo(order_id, this);
        showProgressDialog();
    }




    private void showPayPopup(View view) {
        // A new popup is built only when none exists or the current one is hidden, so repeated
        // taps never stack popups. This activity is the builder's ViewInterface, and its
        // getChildView wires up the popup's views.
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            // 创建popupWindow
            commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.popup_pay_layout)
                    .setBackGroundLevel(0.7f)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(this, 0)
                    .create();

            // 显示popupWindow
            commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * One callback serves every request made with this activity. Each block checks its URL
     * fragment and a "code" of "1", so unsuccessful replies are ignored here apart from what the
     * superclass does.
     */
    @Override
    public void onComplete(String url, String response, String message, Map<String, String> map) {
        super.onComplete(url, response, message, map);
        if (url.contains("Order/orderInfo") && map.get("code").equals("1")) {
            // The "data" field is parsed into a flat string map, and every value below is read as
            // a string.
            map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            // cost, order_price and cou_price are kept so the pay popup can show them later.
            cost = map.get("cost");
            order_price = map.get("order_price");
            cou_price = map.get("cou_price");
            tv_order_sn.setText(map.get("order_sn"));
            tv_receiving_address.setText("收货地址:" + map.get("receiving_address"));
            tv_mobile.setText("取货电话:" + map.get("mobile"));
            // The pickup phone row is hidden when the order has no pickup phone.
            rel_mobile.setVisibility(map.get("mobile").equals("") ? View.GONE : View.VISIBLE);
            cb_is_cooler_box.setChecked(map.get("is_cooler_box").equals("1"));
            cb_is_no_disturbing.setChecked(map.get("is_no_disturbing").equals("1"));
            tv_require.setText(map.get("require").equals("") ? "无配送要求~" : map.get("require"));
            tv_cost.setText("¥" + map.get("cost"));
            // The coupon row is shown only when is_use_coupon is "1".
            rel_cou_price.setVisibility(map.get("is_use_coupon").equals("1") ? View.VISIBLE : View.GONE);
            tv_cou_price.setText("¥" + map.get("cou_price"));
            // "multiple" is the surcharge amount. "5.00" parses to 5.0, which shows the row as
            // "¥5.00", while "0" hides it. Text that is not a number makes Float.valueOf throw
            // NumberFormatException.
            rel_reason.setVisibility(Float.valueOf(map.get("multiple")) > 0 ? View.VISIBLE : View.GONE);
            tv_reason_price.setText("¥" + map.get("multiple"));
            tv_reason.setText("加价金额（" + map.get("multiple_reason") + ")");
            tv_order_price.setText("¥" + map.get("order_price"));
            // create_time is in seconds and is multiplied by 1000 to get milliseconds before it is
            // passed as a string. For example, "1500000000" becomes "1500000000000".
            tv_create_time.setText("下单时间:" + DateUtils.stampToDates(Long.valueOf(map.get("create_time")) * 1000 + ""));
            // An is_know_price of "0" means the goods are paid offline against the till receipt.
            // Any other value shows goods_price followed by "元".
            tv_is_know_price.setText("物品价格:" + (map.get("is_know_price").equals("0") ? "凭收银小票线下支付" : map.get("goods_price") + "元"));
            receiving_mobile = map.get("receiving_mobile");
            mobile = map.get("mobile");
            // The order type selects the labels and icon. Type "1" is a purchase and shows the
            // goods-price row. Type "2" shows car_type. Types "3" and "4" differ only in their
            // icon. Type "5" is a food order from a merchant. A deal_time of "0" means
            // "immediately"; otherwise it is a timestamp in seconds. An unlisted type leaves these
            // views as the layout set them.
            switch (map.get("type")) {
                case "1":
                    tv_requiress.setText("购买要求");
                    tv_service_type_name.setText("物品类型:" + map.get("service_type_name"));
                    rel_is_know_price.setVisibility(View.VISIBLE);
                    tv_address_address.setText("购买地址:" + map.get("address_address"));
                    img_type.setImageResource(R.mipmap.icon_order_mai);
                    tv_receiving_mobile.setText("收货电话:" + map.get("receiving_mobile"));
                    tv_deal_time.setText("购买时间:" + (map.get("deal_time").equals("0") ?
                            "立即购买" : DateUtils.stampToDate(Long.valueOf(map.get("deal_time")) * 1000 + "")));
                    break;
                case "2":
                    tv_requiress.setText("配送要求");
                    tv_service_type_name.setText("车辆类型:" + map.get("car_type"));
                    rel_is_know_price.setVisibility(View.GONE);
                    tv_address_address.setText("取货地址:" + map.get("address_address"));
                    tv_receiving_mobile.setText("收货电话:" + map.get("receiving_mobile"));
                    img_type.setImageResource(R.mipmap.icon_order_yun);
                    tv_deal_time.setText("取货时间:" + (map.get("deal_time").equals("0") ?
                            "立即取货" : DateUtils.stampToDate(Long.valueOf(map.get("deal_time")) * 1000 + "")));
                    break;
                case "3":
                    tv_requiress.setText("配送要求");
                    tv_service_type_name.setText("物品类型:" + map.get("service_type_name"));
                    rel_is_know_price.setVisibility(View.GONE);
                    tv_address_address.setText("取货地址:" + map.get("address_address"));
                    tv_receiving_mobile.setText("收货电话:" + map.get("receiving_mobile"));
                    img_type.setImageResource(R.mipmap.icon_order_qu);
                    tv_deal_time.setText("取货时间:" + (map.get("deal_time").equals("0") ?
                            "立即取货" : DateUtils.stampToDate(Long.valueOf(map.get("deal_time")) * 1000 + "")));
                    break;
                case "4":
                    tv_requiress.setText("配送要求");
                    tv_service_type_name.setText("物品类型:" + map.get("service_type_name"));
                    rel_is_know_price.setVisibility(View.GONE);
                    tv_address_address.setText("取货地址:" + map.get("address_address"));
                    tv_receiving_mobile.setText("收货电话:" + map.get("receiving_mobile"));
                    img_type.setImageResource(R.mipmap.icon_order_song);
                    tv_deal_time.setText("取货时间:" + (map.get("deal_time").equals("0") ?
                            "立即取货" : DateUtils.stampToDate(Long.valueOf(map.get("deal_time")) * 1000 + "")));
                    break;
                case "5":
                    // Only type "5" swaps the service-type row for the shop-name row. The other
                    // types leave both rows with their layout visibility.
                    rel_service_type_name.setVisibility(View.GONE);
                    rel_shop_name.setVisibility(View.VISIBLE);
                    tv_shop_name.setText("商家名称:" + map.get("merchant_name"));
                    tv_receiving_mobile.setText("收货电话:" + map.get("receiving_mobile"));
                    tv_service_type_name.setText("物品类型:美食");
                    tv_requiress.setText("配送要求");
                    rel_is_know_price.setVisibility(View.GONE);
                    tv_address_address.setText("商家地址:" + map.get("address_address"));
                    img_type.setImageResource(R.mipmap.icon_order_chi);
                    tv_deal_time.setText("购买时间:" + (map.get("deal_time").equals("0") ?
                            "立即购买" : DateUtils.stampToDate(Long.valueOf(map.get("deal_time")) * 1000 + "")));
                    break;
            }
            // The status sets the status text and btn_done's label, and onClick dispatches on that
            // label. Status "3" (waiting for pickup) hides the button and only shows the logistics
            // row. An unlisted status leaves the button unchanged.
            switch (map.get("status")) {
                case "1":
                    tv_status.setText("待支付");
                    btn_done.setVisibility(View.VISIBLE);
                    btn_done.setText("立即支付");
                    break;
                case "2":
                    tv_status.setText("待接单");
                    btn_done.setVisibility(View.VISIBLE);
                    btn_done.setText("取消订单");
                    break;
                case "3":
                    rel_wuliu.setVisibility(View.VISIBLE);
                    tv_status.setText("待取货");
                    btn_done.setVisibility(View.GONE);
                    break;
                case "4":
                    rel_wuliu.setVisibility(View.VISIBLE);
                    tv_status.setText("配送中");
                    btn_done.setVisibility(View.VISIBLE);
                    btn_done.setText("查看物流");
                    break;
                case "5":
                    tv_status.setText("待评价");
                    btn_done.setVisibility(View.VISIBLE);
                    btn_done.setText("派单评价");
                    break;
                case "6":
                    tv_status.setText("已完成");
                    btn_done.setVisibility(View.VISIBLE);
                    // Only the finished and cancelled states hide btn_dones.
                    btn_dones.setVisibility(View.GONE);
                    btn_done.setText("删除订单");
                    break;
                case "7":
                    tv_status.setText("已取消");
                    btn_done.setVisibility(View.VISIBLE);
                    btn_dones.setVisibility(View.GONE);
                    btn_done.setText("删除订单");
                    break;
            }
        }
        // A successful cancel reply shows the server's message and closes this screen.
        if (url.contains("Order/cancelOrder") && map.get("code").equals("1")) {
            showToast(map.get("message"));
            finish();
        }
        // The Alipay reply carries a ready-made "pay_string" for the SDK. On completion the
        // payment is checked with findPayResult, and only when order_id is non-empty; failure and
        // processing are only logged.
        if (url.contains("Pay/getAlipayParam") && map.get("code").equals("1")) {
            map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            AliPay aliPay = new AliPay(map.get("pay_string"), new AliPayCallBack() {
                @Override
                public void onFailure() {
                    Log.e("_______alipay", "onFailure");
                }

                @Override
                public void onComplete() {
                    if (!order_id.equals(""))
                        Wallet.findPayResult(order_id, "2", OrderDetialsAty.this);
                }

                @Override
                public void onProcessing() {
                    Log.e("_______alipay", "onProcessing");
                }
            });
            aliPay.pay();
        }
        // The server supplies signed WeChat parameters, and GetPrepayIdTask launches the payment.
        // The outcome comes back as the "wx_pay" broadcast that myReceiver handles.
        if (url.contains("Pay/getWXParam") && map.get("code").equals("1")) {
            map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            GetPrepayIdTask getPrepayId = new GetPrepayIdTask(OrderDetialsAty.this, map.get("sign"),
                    map.get("appid"), map.get("nonce_str"), map.get("package"),
                    map.get("time_stamp"), map.get("prepay_id"), map.get("mch_id"), "");
            getPrepayId.execute();
        }
        if (url.contains("Pay/findPayResult") && map.get("code").equals("1")) {
            map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            // Status "0" reports a failure and keeps the screen open so the user can retry. Status
            // "1" opens DownOrderSuccess and closes this screen. Any other status does nothing.
            switch (map.get("status")) {
                case "0":
                    showToast("支付失败，请稍后重试！");
                    break;
                case "1":
                    showToast("支付成功！");
                    startActivity(DownOrderSuccess.class, null);
                    finish();
                    break;
            }
        }
        // A balance payment is taken as final when its reply succeeds; no findPayResult check
        // follows it.
        if (url.contains("Order/balancePay") && map.get("code").equals("1")) {
            showToast(map.get("message"));
            finish();
        }
        // The delete reply comes from the confirmation dialog in onClick. Once the order is
        // deleted this screen closes.
        if (url.contains("Order/deleteOrder") && map.get("code").equals("1")) {
            showToast(map.get("message"));
            finish();
        }
    }

    @Override
    public void getChildView(final View view, int layoutResId, int i) {
        switch (layoutResId) {
            case R.layout.popup_pay_layout:
                CountdownView countdownView = view.findViewById(R.id.cv_time);
                final LinearLayout lin_top = view.findViewById(R.id.lin_top);
                final TextView tv_price = view.findViewById(R.id.tv_price);
                final TextView tv_total_price = view.findViewById(R.id.tv_total_price);
                TextView tv_done = view.findViewById(R.id.tv_done);
                final TextView tv_cou = view.findViewById(R.id.tv_cou);
                final CheckBox cb_wechat = view.findViewById(R.id.cb_wechat);
                final CheckBox cb_aipay = view.findViewById(R.id.cb_aipay);
                final CheckBox cb_yue = view.findViewById(R.id.cb_yue);
                lin_top.setVisibility(View.GONE);
                tv_cou.setText(cou_price + "元红包");
                tv_price.setText(cost);
                tv_total_price.setText(order_price);
                tv_total_price.setText("实付 : ¥" + order_price);
                // Each checked box sends its own request with the current cou_id. The listeners
                // below uncheck the other two boxes whenever one becomes checked, so normally only
                // one request goes out. With no box checked, the tap does nothing.
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cb_wechat.isChecked()) {
                            Wallet.getWXParam(order_id, "2", cou_id, OrderDetialsAty.this);
                            showProgressDialog();
                        }
                        if (cb_aipay.isChecked()) {
                            Wallet.getAlipayParam(order_id, "2", cou_id, OrderDetialsAty.this);
                            showProgressDialog();
                        }
                        if (cb_yue.isChecked()) {
                            Wallet.balancePay(order_id, cou_id, OrderDetialsAty.this);
                            showProgressDialog();
                        }
                    }
                });
                // The three boxes act like a radio group: checking one unchecks the others.
                // Unchecking only clears the box itself, so the user can end up with none
                // selected.
                cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(false);
                            cb_wechat.setChecked(true);
                        } else {
                            cb_wechat.setChecked(false);
                        }
                    }
                });
                cb_aipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            cb_wechat.setChecked(false);
                            cb_yue.setChecked(false);
                            cb_aipay.setChecked(true);
                        } else {
                            cb_aipay.setChecked(false);
                        }
                    }
                });
                cb_yue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            cb_wechat.setChecked(false);
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(true);
                        } else {
                            cb_yue.setChecked(false);
                        }
                    }
                });

                //选择优惠券
                view.findViewById(R.id.lin_cou).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the coupon list with type "1" under request code 1.
                        // onActivityResult matches that request code together with result 18.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        startActivityForResult(CouponAty.class, bundle, 1);
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The coupon screen returns under request 1 with result 18, cou_id and money, as in the
        // order screens; the payable line is order_price less the coupon, at least "0.00".
        if (requestCode == 1 && resultCode == 18 && data != null) {
            // Stored so that the next payment request carries the chosen coupon.
            cou_id = data.getStringExtra("cou_id");
            // The coupon screen is opened only from the popup, so the popup exists by the time
            // this result arrives.
            View view = commonPopupWindow.getContentView();
            ((TextView) view.findViewById(R.id.tv_cou)).setText(data.getStringExtra("money") + "元红包");
            // With order_price "20.00" and money "5", pay is 15.0 and the line reads "实付 : ¥15.0".
            // With money "25", pay is -5.0 and the line shows "0.00". Text that is not a number
            // makes Double.valueOf throw.
            double pay = Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"));
            ((TextView) view.findViewById(R.id.tv_total_price)).setText("实付 : ¥" + (pay > 0 ? pay + "" : "0.00"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is fetched again each time the screen resumes, so changes made on screens
        // started from here, such as cancelling or evaluating, show up on return.
        Order.orderInfo(order_id, this);
        showProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in requestData. That call must have run, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(myReceiver);
    }



}
