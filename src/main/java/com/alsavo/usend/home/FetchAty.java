/*
 * Runs a fetch-delivery order screen from the form through to payment. requestData loads the
 * service types into a four-column grid, and the time picker sets deal_time. Choosing both a
 * pickup and a receiving address through ChoiceAddressAty asks the server for the delivery cost.
 * All server answers arrive in onComplete, told apart by URL: a placed order opens a bottom pay
 * popup with a countdown, a coupon choice and a payment-method choice, whose results come back
 * through onActivityResult and start a WeChat, Alipay or balance payment. Each payment path then
 * asks Wallet.findPayResult, whose status "1" opens DownOrderSuccess and closes this screen;
 * WeChat reaches that query through a receiver registered in initialized and unregistered in
 * onDestroy.
 */
package com.alsavo.usend.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.MyPermission;
import com.alsavo.cropproduct.alsavo_frame.util.ToolKit;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.TypeAdapter;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.ServiceTypeList;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Order;
import com.alsavo.usend.http.ServiceType;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.mine.CouponAty;
import com.alsavo.usend.payByThirdParty.AliPay;
import com.alsavo.usend.payByThirdParty.aliPay.AliPayCallBack;
import com.alsavo.usend.utils.DateUtils;
import com.alsavo.usend.wxapi.GetPrepayIdTask;
import com.alsavo.usend.wxapi.MyReceiver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

/*
 *帮我取
 */
public class FetchAty extends BaseAty implements CommonPopupWindow.ViewInterface {

    @ViewInject(R.id.rv_choice_goods)
    private RecyclerView rv_choice_goods;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.et_require)
    private EditText et_require;
    /**
     * Its text is also the input that deal_time is parsed from, and the submit check requires it
     * to be non-empty.
     */
    @ViewInject(R.id.tv_claim_time)
    private TextView tv_claim_time;
    @ViewInject(R.id.et_address_address)
    private EditText et_address_address;
    @ViewInject(R.id.et_moile)
    private EditText et_moile;
    /**
     * Shows the server's cost with a 元 suffix, and is the anchor view for the pay popup.
     */
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    @ViewInject(R.id.et_receiving_mobile)
    private EditText et_receiving_mobile;
    @ViewInject(R.id.et_receiving_address)
    private EditText et_receiving_address;
    @ViewInject(R.id.cb_is_cooler_box)
    private CheckBox cb_is_cooler_box;
    @ViewInject(R.id.cb_is_no_disturbing)
    private CheckBox cb_is_no_disturbing;
    /**
     * Surcharge note, hidden when the service-type answer has is_multiple "0".
     */
    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    private TypeAdapter typeAdapter;
    /**
     * Id of the chosen service type. It is set to the first type when the list loads and replaced
     * on each grid tap, and it must be non-empty before an order can be sent.
     */
    private String service_type_id = "";
    /**
     * Receiving coordinates from ChoiceAddressAty; they stay empty until an address is chosen, and
     * the pickup handler asks for a cost only once these are set.
     */
    private String receiving_lng = "";
    private String receiving_lat = "";
    /**
     * Pickup coordinates; the receiving handler asks for a cost only once these are set, and they
     * are passed ahead of the receiving ones to Order.deliveryCost and Order.addOrder.
     */
    private String address_lng = "";
    private String address_lat = "";
    /**
     * Starts as "0", the value the picker stores for 立即取货, so an order sent without touching the
     * picker carries that value. Otherwise it holds the parsed stamp, or "" after a failed parse.
     */
    private String deal_time = "0";
    /**
     * Total from the Order/deliveryCost answer. It stays empty until that answer arrives, which
     * keeps the pay button gray and blocks submission.
     */
    private String cost = "";
    /**
     * Set to "1" or "0" from the two check boxes, only at submit time.
     */
    private String is_cooler_box = "";
    private String is_no_disturbing = "";
    private ServiceTypeList serviceTypeList;
    /**
     * Payment deadline from the addOrder answer; the pay popup parses it as a long to start its
     * countdown.
     */
    private String pay_end_time = "";
    /**
     * Coupon id sent with every payment call; "" means no coupon.
     */
    private String cou_id = "";
    /**
     * Cost breakdown from the deliveryCost answer, passed unchanged to PriceDetailAty. A non-empty
     * multiple is what lets the price detail open.
     */
    private String multiple = "";
    private String delivery_kilometre = "";
    private String delivery_cost = "";
    private String kilometre_cost = "";
    private String start_lat = "";
    private String start_lng = "";
    private String end_lat = "";
    private String end_lng = "";
    private String kilometre = "";
    /**
     * Full addresses sent with the order: three extras joined by spaces, longer than the text
     * shown in the edit boxes.
     */
    private String receiving_address = "";
    private String address_address = "";


    @Override
    @OnClick({R.id.tv_receiving_address, R.id.price_detail, R.id.tv_pay, R.id.tv_address_address,
            R.id.tv_claim_time, R.id.et_receiving_address, R.id.et_address_address,
            R.id.img_receiving_mobile, R.id.img_mobile})
    public void onClick(View view) {
        // Pickup addresses use request code 2 and receiving addresses code 1. Request code 1 is
        // also used by the coupon and confirmation screens, so onActivityResult tells those apart
        // by result code.
        switch (view.getId()) {
            case R.id.tv_claim_time:
                pvOptions.show();
                break;
            case R.id.et_address_address:
            case R.id.tv_address_address:
                Bundle pickupBundle = new Bundle();
                pickupBundle.putString("title", "选择取货地址");
                startActivityForResult(ChoiceAddressAty.class, pickupBundle, 2);
                break;
            case R.id.et_receiving_address:
            case R.id.tv_receiving_address:
                Bundle receivingBundle = new Bundle();
                receivingBundle.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, receivingBundle, 1);
                break;
            // Opens only after a deliveryCost answer has set multiple; before that the tap does
            // nothing.
            case R.id.price_detail:
                if (!TextUtils.isEmpty(multiple)) {
                    Bundle priceBundle = new Bundle();
                    priceBundle.putString("cost", cost);
                    priceBundle.putString("multiple", multiple);
                    priceBundle.putString("delivery_kilometre", delivery_kilometre);
                    priceBundle.putString("delivery_cost", delivery_cost);
                    priceBundle.putString("kilometre_cost", kilometre_cost);
                    priceBundle.putString("kilometre", kilometre);
                    priceBundle.putString("start_lat", start_lat);
                    priceBundle.putString("start_lng", start_lng);
                    priceBundle.putString("end_lat", end_lat);
                    priceBundle.putString("end_lng", end_lng);
                    startActivity(PriceDetailAty.class, priceBundle);
                }
                break;
            case R.id.tv_pay:
                // The same nine-field check as in the cost answer and the text watchers. Here it
                // decides whether the order is sent, not the button color.
                if (!TextUtils.isEmpty(service_type_id)
                        && !TextUtils.isEmpty(tv_claim_time.getText())
                        && !TextUtils.isEmpty(et_address_address.getText())
                        && !TextUtils.isEmpty(et_moile.getText())
                        && !TextUtils.isEmpty(cost)
                        && !TextUtils.isEmpty(et_receiving_mobile.getText())
                        && !TextUtils.isEmpty(et_receiving_address.getText())
                        && !TextUtils.isEmpty(deal_time)
                        && !TextUtils.isEmpty(et_require.getText())) {

                    is_cooler_box = cb_is_cooler_box.isChecked() ? "1" : "0";
                    is_no_disturbing = cb_is_no_disturbing.isChecked() ? "1" : "0";
                    // Sends the order with the pickup data ahead of the receiving data. The answer
                    // comes back to onComplete under Order/addOrder and opens the pay popup. The
                    // "3" is the same value sent to Order.deliveryCost.
                    Order.addOrder("3", getCityID(), service_type_id,
                            et_require.getText().toString(), "", "", deal_time,
                            address_lng, address_lat, address_address,
                            et_receiving_mobile.getText().toString(), receiving_lng, receiving_lat,
                            receiving_address, is_cooler_box, is_no_disturbing, cost,
                            et_moile.getText().toString(), "", this);
                    showProgressDialog();
                } else {
                    showToast("请补全信息！");
                }
                break;
            case R.id.img_mobile:
                // Opens the contact picker only when the contacts permission check passes. Request
                // codes 8888 and 9999 decide which phone field the chosen number fills.
                if (MyPermission.getIinstance().check(this, 1, Manifest.permission.READ_CONTACTS)) {
                    ToolKit.getPhoneContacts(this, 8888);
                }
                break;
            case R.id.img_receiving_mobile:
                if (MyPermission.getIinstance().check(this, 1, Manifest.permission.READ_CONTACTS)) {
                    ToolKit.getPhoneContacts(this, 9999);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_fetch;
    }


    @Override
    protected void initialized() {
        tv_title.setText("帮我取");
        tv_right.setText("使用须知");
        // The right title link opens WebViewAty with the usage-notes title.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "使用须知");
                startActivity(WebViewAty.class, bundle);
            }
        });
        initPickerView();
        // The receiver listens for the "wx_pay" action, and any message on it starts a
        // payment-status query for order_id. An addOrder answer must have set order_id before such
        // a broadcast is useful.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay");
        registerReceiver(myReceiver, intentFilter);
        myReceiver.setMessage(new MyReceiver.Message() {

            public void getMsg(String msg) {
                Wallet.findPayResult(order_id, "2", FetchAty.this);
            }
        });
    }

    @Override
    protected void requestData() {
        // The service-type answer fills the grid in onComplete. The five watched fields recolor
        // the pay button on every edit.
        ServiceType.serviceTypeList("1", getCityID(), this);
        showProgressDialog();
        rv_choice_goods.setLayoutManager(new GridLayoutManager(this, 4));
        isCheck(et_moile);
        isCheck(et_address_address);
        isCheck(et_receiving_mobile);
        isCheck(et_receiving_address);
        isCheck(et_require);
    }

    /**
     * Picker columns for day, hour and minute. Index 0 of day and of hour is blank, while index 0
     * of minute is 立即取货, so that minute entry means immediate pickup whatever the other two
     * columns show.
     */
    ArrayList day, hours, minutes;

    private void initPickerView() {
        day = new ArrayList();
        hours = new ArrayList();
        minutes = new ArrayList();

        day.add("");
        day.add("今天");
        day.add("明天");
        day.add("后天");

        hours.add("");
        hours.add("8时");
        hours.add("9时");
        hours.add("10时");
        hours.add("11时");
        hours.add("12时");

        minutes.add("立即取货");
        minutes.add("01分");
        minutes.add("02分");
        minutes.add("03分");
        minutes.add("04分");
        minutes.add("05分");


        // Builds the label from the chosen entries: DateUtils.addDay(0), (1) or (2) for 今天, 明天 or
        // 后天, then the hour and minute labels. For example, 今天, 9时 and 03分 give addDay(0) +
        // "9时03分". With a blank day and a real minute, no branch matches and the label keeps its
        // earlier text when it is parsed.
        pvOptions = new OptionsPickerView.Builder(FetchAty.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 立即取货 overrides day and hour and sets deal_time to "0".
                if (minutes.get(options3).equals("立即取货")) {
                    tv_claim_time.setText("立即取货");
                    deal_time = "0";
                } else {
                    if (day.get(options1).equals("今天")) {
                        tv_claim_time.setText(DateUtils.addDay(0) + hours.get(option2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("明天")) {
                        tv_claim_time.setText(DateUtils.addDay(1) + hours.get(option2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("后天")) {
                        tv_claim_time.setText(DateUtils.addDay(2) + hours.get(option2).toString() + minutes.get(options3).toString());
                    }
                    try {
                        // deal_time is parsed from the text just shown. A label with no whole time
                        // (a blank hour, or 立即取货 kept for a blank day) cannot be parsed: the
                        // label and deal_time are then cleared, so the order waits for a whole
                        // time.
                        deal_time = DateUtils.dateToStamp(tv_claim_time.getText().toString());
                    } catch (ParseException e) {
                        tv_claim_time.setText("");
                        deal_time = "";
                    }
                }
            }

        })

                .setTitleText("时间选择")
                .setSubCalSize(14)//确定和取消文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();
        // setNPicker makes the three columns independent, so any day, hour and minute can be
        // combined.
        pvOptions.setNPicker(day, hours, minutes);
    }


    private OptionsPickerView pvOptions;
    private String order_id;
    private String price;
    //订单总价
    private String order_price;
    private TextView tv_cou;

    /**
     * Each branch matches a URL fragment. All branches except the service-type one also require
     * the map's code to be "1", and then replace data with the parsed inner "data" object. Only
     * the service-type branch reads the raw result, with Gson.
     */
    @Override
    public void onComplete(String url, String result, String message, Map<String, String> data) {
        super.onComplete(url, result, message, data);
        if (url.contains("ServiceType/serviceTypeList")) {
            Gson gson = new Gson();
            serviceTypeList = gson.fromJson(result, ServiceTypeList.class);
            // The list must hold at least one entry: the first is preselected as the default type,
            // so an order can go out without a grid tap.
            if (serviceTypeList.getCode().equals("1")) {
                tv_multiple.setVisibility(serviceTypeList.getData().getIs_multiple().equals("0") ? View.GONE : View.VISIBLE);
                // For example, a reason R and a multiple of 2 show "R，配送费上调2元".
                tv_multiple.setText(serviceTypeList.getData().getMultiple_reason() + "，配送费上调" + serviceTypeList.getData().getMultiple() + "元");
                service_type_id = serviceTypeList.getData().getList().get(0).getService_type_id();
                typeAdapter = new TypeAdapter(this, serviceTypeList.getData().getList());
                rv_choice_goods.setAdapter(typeAdapter);
                typeAdapter.SetChoiceListener(new TypeAdapter.OnChoiceListener() {
                    @Override
                    public void onItemClick(int position) {
                        service_type_id = serviceTypeList.getData().getList().get(position).getService_type_id();
                    }
                });
            }
        }
        // Stores the breakdown, shows the total, and reruns the nine-field check, because cost is
        // one of the required fields.
        if (url.contains("Order/deliveryCost") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            multiple = data.get("multiple");
            delivery_kilometre = data.get("delivery_kilometre");
            delivery_cost = data.get("delivery_cost");
            kilometre = data.get("kilometre");
            kilometre_cost = data.get("kilometre_cost");
            start_lat = data.get("start_lat");
            start_lng = data.get("start_lng");
            end_lat = data.get("end_lat");
            end_lng = data.get("end_lng");
            cost = data.get("cost");
            tv_cost.setText(cost + "元");
            if (!TextUtils.isEmpty(service_type_id)
                    && !TextUtils.isEmpty(tv_claim_time.getText())
                    && !TextUtils.isEmpty(et_address_address.getText())
                    && !TextUtils.isEmpty(et_moile.getText())
                    && !TextUtils.isEmpty(cost)
                    && !TextUtils.isEmpty(et_receiving_mobile.getText())
                    && !TextUtils.isEmpty(et_receiving_address.getText())
                    && !TextUtils.isEmpty(deal_time)
                    && !TextUtils.isEmpty(et_require.getText())) {
                tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
            } else {
                tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
            }
        }
        // price and order_price both start as the order total. A coupon later lowers price, while
        // order_price keeps the total so each recomputation starts from it.
        if (url.contains("Order/addOrder") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            pay_end_time = data.get("pay_end_time");
            price = data.get("order_price");
            order_price = price;
            order_id = data.get("order_id");
            // A new order starts with no coupon.
            cou_id = "";
            showPayPopup(tv_cost);
        }
        // WeChat parameters go to GetPrepayIdTask. The outcome arrives through the "wx_pay"
        // broadcast, not through this method.
        if (url.contains("Pay/getWXParam") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            GetPrepayIdTask wxPay = new GetPrepayIdTask(FetchAty.this, data.get("sign"),
                    data.get("appid"), data.get("nonce_str"),
                    data.get("package"), data.get("time_stamp"),
                    data.get("prepay_id"), data.get("mch_id"), "");
            wxPay.execute();
        }
        if (url.contains("Pay/getAlipayParam") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            AliPay alidpay = new AliPay(data.get("pay_string"), new AliPayCallBack() {
                @Override
                public void onFailure() {
                    Log.e("_______alipay", "onFailure");
                }

                @Override
                public void onComplete() {
                    // The SDK callback only starts a server status query; the findPayResult answer
                    // decides success. The query is skipped while order_id is empty.
                    if (!order_id.equals("")) {
                        Wallet.findPayResult(order_id, "2", FetchAty.this);
                    }
                }

                @Override
                public void onProcessing() {
                    Log.e("_______alipay", "onProcessing");
                }
            });
            alidpay.pay();
        }
        if (url.contains("Pay/findPayResult") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            // Status "0" shows a failure toast and leaves the screen open; "1" opens
            // DownOrderSuccess and finishes this screen. Any other status does nothing.
            switch (data.get("status")) {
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
        //余额付款
        if (url.contains("Order/balancePay") && data.get("code").equals("1")) {
            // A balance payment is confirmed the same way as the others, through a payment-status
            // query.
            Wallet.findPayResult(order_id, "2", FetchAty.this);
            showProgressDialog();
        }
    }

    private CommonPopupWindow commonPopupWindow;

    /**
     * Builds a new popup only when none is showing, so repeated addOrder answers do not stack
     * popups. This activity is passed as the popup's ViewInterface, and its getChildView wires the
     * popup's views.
     */
    private void showPayPopup(View view) {
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.popup_pay_layout)
                    .setBackGroundLevel(0.7f)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(this, 0)
                    .create();
            commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    //支付时的选择
    private CheckBox cb_wechat, cb_aipay, cb_yue;
    /**
     * Amount-due label in the popup, updated when a coupon is picked.
     */
    private TextView tv_total_price;
    /**
     * Created and registered in initialized and unregistered in onDestroy.
     */
    private MyReceiver myReceiver;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries three results: 17 is a receiving address, 18 a coupon, and 19 a
        // confirmation. Request code 2 carries only pickup addresses.
        switch (requestCode) {
            //收货地址
            case 1:
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            // The box shows addresss + et_address with no space. The stored string
                            // adds address, with spaces between, so extras "A", "B" and "C" give
                            // "AB" in the box and "A B C" in the order.
                            et_receiving_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            receiving_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address");
                            receiving_lng = data.getStringExtra("lng");
                            receiving_lat = data.getStringExtra("lat");
                            // Records the chosen address in the member's history.
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"), receiving_lng, receiving_lat, data.getStringExtra("et_address"), this);
                            if (!TextUtils.isEmpty(data.getStringExtra("mobile"))) {
                                et_receiving_mobile.setText(data.getStringExtra("mobile"));
                            }
                            // The cost needs both ends. If pickup coordinates already exist, this
                            // address completes the pair and the cost is requested; otherwise a
                            // toast asks for the pickup address.
                            if (!address_lng.equals("") && !address_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "3", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择取货地址，以计算配送费用！");
                            }
                        }
                        break;
                    case 18:
                        // tv_cou comes from the pay popup, so this result is expected only after
                        // the popup has been built.
                        if (data != null) {
                            //优惠劵
                            cou_id = data.getStringExtra("cou_id");
                            tv_cou.setText(data.getStringExtra("money") + "元红包");
                            // Recomputes the amount due when a coupon comes back: the order's
                            // total less the coupon just picked, so switching coupons never
                            // subtracts twice. For example, total 20 with a 5 coupon gives 15;
                            // then picking a 3 coupon gives 17. A result of zero or less is stored
                            // as "0.00".
                            price = Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money")) > 0 ? (Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"))) + "" : "0.00";
                            tv_total_price.setText("实付 : ¥" + Double.valueOf(price));
                        }
                        break;
                    case 19:
                        // Nothing is paid unless the extras carry is_pay "1".
                        if (data != null) {
                            //优惠券和付款方式
                            if (data.getStringExtra("is_pay").equals("1")) {
                                // While something is still owed, the checked box picks the call,
                                // and checking one box clears the others. When a coupon covers the
                                // whole price, the balance call is used whatever box is checked,
                                // still carrying cou_id.
                                if (Double.valueOf(price) > 0) {
                                    if (cb_wechat.isChecked()) {
                                        Wallet.getWXParam(order_id, "2", cou_id, this);
                                        showProgressDialog();
                                    }
                                    if (cb_aipay.isChecked()) {
                                        Wallet.getAlipayParam(order_id, "2", cou_id, this);
                                        showProgressDialog();
                                    }
                                    if (cb_yue.isChecked()) {
                                        Wallet.balancePay(order_id, cou_id, this);
                                        showProgressDialog();
                                    }
                                } else {
                                    Wallet.balancePay(order_id, cou_id, this);
                                    showProgressDialog();
                                }
                            }

                        }
                        break;
                }
                break;
            //取货地址
            case 2:
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            // Mirrors the receiving handler, but fills the pickup fields and
                            // et_moile, and asks for the cost once receiving coordinates exist.
                            et_address_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            address_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address");
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"), address_lng, address_lat, data.getStringExtra("et_address"), this);

                            if (!TextUtils.isEmpty(data.getStringExtra("mobile"))) {
                                et_moile.setText(data.getStringExtra("mobile"));
                            }
                            if (!receiving_lng.equals("") && !receiving_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "3", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择收货地址，以计算配送费用！");
                            }
                        }
                        break;
                }
                break;
            case 8888:
                //取货号码
                if (data != null) {
                    // The second entry of the returned array, with its spaces removed, fills the
                    // pickup phone field.
                    String[] contacts = ToolKit.getContactString(FetchAty.this, data.getData());
                    contacts[1] = contacts[1].replace(" ", "");
                    et_moile.setText(contacts[1]);
                }
                break;
            case 9999:
                //收货号码
                if (data != null) {
                    // The same extraction as for the pickup number, here filling the receiving
                    // phone field.
                    String[] contacts = ToolKit.getContactString(FetchAty.this, data.getData());
                    contacts[1] = contacts[1].replace(" ", "");
                    et_receiving_mobile.setText(contacts[1]);
                }
                break;
        }
    }

    @Override
    public void getChildView(View view, int layoutResId, int position) {
        switch (layoutResId) {
            case R.layout.popup_pay_layout:
                CountdownView cv_time = view.findViewById(R.id.cv_time);
                TextView tv_price = view.findViewById(R.id.tv_price);
                tv_total_price = view.findViewById(R.id.tv_total_price);
                TextView tv_done = view.findViewById(R.id.tv_done);
                cb_wechat = view.findViewById(R.id.cb_wechat);
                cb_aipay = view.findViewById(R.id.cb_aipay);
                cb_yue = view.findViewById(R.id.cb_yue);
                // The difference is treated as seconds and times 1000 gives the milliseconds
                // CountdownView.start takes. For example, a deadline 900 ahead of getTime() starts
                // a 900000 ms, 15-minute countdown.
                cv_time.start(1000 * (Long.parseLong(pay_end_time) - DateUtils.getTime()));
                // Both labels start from the addOrder price; a coupon later updates only
                // tv_total_price.
                tv_price.setText("¥" + price);
                tv_total_price.setText("实付 : ¥" + price);
                // Opens the confirmation screen with the current amount under request code 1; its
                // answer is read in the result-19 branch of onActivityResult.
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("price", "¥" + price);
                        startActivityForResult(ConfirmationPayAty.class, bundle, 1);
                    }
                });
                // Checking a box clears the other two. Clearing them calls their listeners with
                // false, which do nothing, so the listeners do not loop. Unchecking a box leaves
                // the others unchanged.
                cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(false);
                            cb_wechat.setChecked(true);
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
                        }
                    }
                });

                // Opens the coupon list with type "1" under request code 1. A pick's cou_id and
                // money extras are read in the result-18 branch.
                view.findViewById(R.id.lin_cou).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        startActivityForResult(CouponAty.class, bundle, 1);
                    }
                });

                // Kept so the result-18 branch can show the chosen coupon's value.
                tv_cou = view.findViewById(R.id.tv_cou);

                break;
        }
    }

    /**
     * Adds a watcher that reruns the nine-field check after every edit and sets the pay button red
     * when all fields are present, gray otherwise. It changes only the look; the tap handler
     * checks the fields again.
     */
    private void isCheck(EditText v) {
        v.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(service_type_id)
                        && !TextUtils.isEmpty(tv_claim_time.getText())
                        && !TextUtils.isEmpty(et_address_address.getText())
                        && !TextUtils.isEmpty(et_moile.getText())
                        && !TextUtils.isEmpty(cost)
                        && !TextUtils.isEmpty(et_receiving_mobile.getText())
                        && !TextUtils.isEmpty(et_receiving_address.getText())
                        && !TextUtils.isEmpty(deal_time)
                        && !TextUtils.isEmpty(et_require.getText())) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in initialized.
        unregisterReceiver(myReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirmation dialog and returns true, so the default back handling does not
        // close the screen; only 确定 finishes it. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定返回到主界面？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
