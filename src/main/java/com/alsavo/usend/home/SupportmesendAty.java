/*
 * Runs the screen where a user places a delivery order. The user picks a service type, a pickup
 * time, pickup and receiving addresses and phones, and writes a requirement note. Once both
 * addresses have coordinates, the screen asks the server for the delivery cost. The pay button
 * turns red when every required value is present. Tapping pay sends Order.addOrder, and its reply
 * opens a pay popup with a countdown, a coupon pick and three pay-method boxes. The confirm
 * screen's result then starts WeChat, Alipay or balance payment, and each of these ends in
 * Wallet.findPayResult. All server replies arrive in onComplete, which dispatches on the request
 * path, and the fields carry state between these steps.
 */
package com.alsavo.usend.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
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

/**
 * 帮我送页面
 *
 */
public class SupportmesendAty extends BaseAty implements CommonPopupWindow.ViewInterface {

    /**
     * Shows the chosen pickup time. The pay gate checks that its text is not empty, and the picker
     * parses the same text into deal_time.
     */
    @ViewInject(R.id.tv_claim_time)
    private TextView tv_claim_time;
    @ViewInject(R.id.et_moile)
    private EditText et_moile;
    @ViewInject(R.id.et_address_address)
    private EditText et_address_address;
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
    @ViewInject(R.id.et_require)
    private EditText et_require;
    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;

    /**
     * Built once in initPickerView during initialized and only shown from the tv_claim_time click,
     * so it exists before any click can reach it.
     */
    private OptionsPickerView pvOptions;
    /**
     * Kept so that showPayPopup does not build a second popup while one is still showing.
     */
    private CommonPopupWindow commonPopupWindow;


    /**
     * These three boxes and tv_cou are looked up in getChildView, so they stay null until the pay
     * popup has been built; onActivityResult reads them for coupon and confirm results.
     */
    private CheckBox cb_wechat;
    private CheckBox cb_aipay;
    private CheckBox cb_yue;
    private TextView tv_cou;

    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    /**
     * The three picker columns. The picker reports selected indexes, and onOptionsSelect looks
     * each index up in these lists, so the order of the labels added in initPickerView decides
     * what a selection means.
     */
    ArrayList day;
    ArrayList hours;
    ArrayList minutes;


    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * The last parsed service-type reply; the adapter's choice listener reads its list by the
     * tapped position.
     */
    private ServiceTypeList serviceTypeList;
    /**
     * Empty until the service-type reply arrives, which keeps the pay gate closed until then.
     */
    private String service_type_id = "";
    /**
     * Coordinates come from the address screen's result; an empty string means that end is not
     * chosen yet, and the cost request waits until both ends have them.
     */
    private String receiving_lng = "";
    private String receiving_lat = "";
    private String address_lng = "";
    private String address_lat = "";
    /**
     * "0" stands for immediate pickup (the picker's first minute option). Otherwise it holds the
     * stamp string made from the picker label. It becomes empty after a failed parse, which fails
     * the pay gate.
     */
    private String deal_time = "0";
    /**
     * Filled only by the delivery-cost reply, so the pay gate stays closed until a cost has been
     * computed.
     */
    private String cost = "";
    /**
     * Both flags are set to "1" or "0" from their checkboxes just before addOrder is sent, so they
     * are empty until the first pay tap.
     */
    private String is_cooler_box = "";
    private String is_no_disturbing = "";
    /**
     * Deadline from the addOrder reply; getChildView subtracts DateUtils.getTime() from it and
     * multiplies the difference by 1000 before starting the countdown.
     */
    private String pay_end_time = "";
    /**
     * Null until an addOrder reply arrives; every payment request and result check uses it.
     */
    private String order_id;

    /**
     * Sent with every payment request; an empty value means no coupon was picked.
     */
    private String cou_id = "";

    /**
     * All of these come from the delivery-cost reply and are only forwarded to PriceDetailAty. An
     * empty multiple means no cost reply has arrived yet.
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
     * Full address texts sent to addOrder, made of three result parts joined by spaces. The edit
     * texts show only two of those parts.
     */
    private String address_address = "";
    private String receiving_address = "";


    /**
     * Handles the clicks of the views bound in the annotation. Address clicks open
     * ChoiceAddressAty with request code 2 for pickup and 1 for receiving, and onActivityResult
     * branches on those codes.
     */
    @OnClick({R.id.tv_claim_time, R.id.et_receiving_address, R.id.price_detail, R.id.tv_pay,
            R.id.img_mobile, R.id.tv_address_address, R.id.et_address_address, R.id.img_receiving_mobile,
            R.id.tv_receiving_address})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_claim_time:
                //时间选择器
                pvOptions.show();
                break;
            case R.id.et_address_address:
            case R.id.tv_address_address:
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "选择取货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle1, 2);
                break;

            case R.id.et_receiving_address:
            case R.id.tv_receiving_address:
                bundle1 = new Bundle();
                bundle1.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle1, 1);
                break;
            case R.id.price_detail:
                // Price details open only after a cost reply has set multiple; before that the
                // click does nothing.
                if (!TextUtils.isEmpty(multiple)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cost", cost);
                    bundle.putString("multiple", multiple);
                    bundle.putString("delivery_kilometre", delivery_kilometre);
                    bundle.putString("delivery_cost", delivery_cost);
                    bundle.putString("kilometre_cost", kilometre_cost);
                    bundle.putString("kilometre", kilometre);
                    bundle.putString("start_lat", start_lat);
                    bundle.putString("start_lng", start_lng);
                    bundle.putString("end_lat", end_lat);
                    bundle.putString("end_lng", end_lng);
                    startActivity(PriceDetailAty.class, bundle);
                }
                break;
            case R.id.img_mobile:
                // Opens the contacts picker only when READ_CONTACTS is granted. Request code 8888
                // fills the pickup phone and 9999 fills the receiving phone.
                if (MyPermission.getIinstance().check(this, 1, Manifest.permission.READ_CONTACTS)) {
                    ToolKit.getPhoneContacts(this, 8888);
                }
                break;
            case R.id.tv_pay:
                // Pay gate. The same nine conditions appear in the delivery-cost branch and in
                // isCheck, and they must stay identical so that a red button always means this
                // check will pass.
                if (!TextUtils.isEmpty(service_type_id) && !TextUtils.isEmpty(tv_claim_time.getText()) && !TextUtils.isEmpty(et_address_address.getText()) && !TextUtils.isEmpty(et_moile.getText())
                        && !TextUtils.isEmpty(cost) && !TextUtils.isEmpty(et_receiving_mobile.getText()) && !TextUtils.isEmpty(et_receiving_address.getText()) && !TextUtils.isEmpty(deal_time)
                        && !TextUtils.isEmpty(et_require.getText())) {
                    is_cooler_box = cb_is_cooler_box.isChecked() ? "1" : "0";
                    is_no_disturbing = cb_is_no_disturbing.isChecked() ? "1" : "0";
                    // The full address strings and coordinates come from the address results, the
                    // two flags from the lines above, and deal_time from the picker.
                    Order.addOrder("4", getCityID(), service_type_id, et_require.getText().toString(), "", "", deal_time,
                            address_lng, address_lat, address_address, et_receiving_mobile.getText().toString(), receiving_lng, receiving_lat, receiving_address,
                            is_cooler_box, is_no_disturbing, cost, et_moile.getText().toString(), "", this);
                    // The dialog stays up until the reply is handled in onComplete's
                    // Order/addOrder branch.
                    showProgressDialog();
                } else {
                    showToast("请补全信息！");
                }
                break;

            case R.id.img_receiving_mobile:
                if (MyPermission.getIinstance().check(this, 1, Manifest.permission.READ_CONTACTS)) {
                    ToolKit.getPhoneContacts(this, 9999);
                }
                break;
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_fetch;
    }

    /**
     * Sets up the title bar and the picker, then registers a receiver for "wx_pay" broadcasts.
     * onDestroy unregisters it, so the two calls form a pair.
     */
    @Override
    protected void initialized() {
        tv_title.setText("帮我送");
        tv_right.setText("使用须知");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "使用须知");
                startActivity(WebViewAty.class, bundle);
            }
        });
        initPickerView();
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay");
        registerReceiver(myReceiver, intentFilter);
        // The code passed to the receiver is ignored: any wx_pay broadcast makes the server report
        // the current order's pay status.
        myReceiver.setMessage(new MyReceiver.Message() {
            @Override
            public void getMsg(String code) {
                Wallet.findPayResult(order_id, "2", SupportmesendAty.this);
            }
        });
    }

    @Override
    protected void requestData() {
        // The service-type reply arrives in onComplete, which attaches the grid's adapter.
        ServiceType.serviceTypeList("1", getCityID(), this);
        showProgressDialog();
        // The grid gets four columns now, but its adapter is only set once the service-type reply
        // arrives.
        rv_choice_goods.setLayoutManager(new GridLayoutManager(this, 4));
        // Each of the five edit texts gets the gate watcher. Picker changes to tv_claim_time and
        // deal_time are not watched, so the button colour follows them only on the next edit or
        // cost reply.
        isCheck(et_moile);
        isCheck(et_address_address);
        isCheck(et_receiving_mobile);
        isCheck(et_receiving_address);
        isCheck(et_require);
    }

    private TypeAdapter typeAdapter;
    @ViewInject(R.id.rv_choice_goods)
    private RecyclerView rv_choice_goods;
    //订单总价
    private String order_price;

    /**
     * Fills the three picker columns and builds the picker. The first minute entry, 立即取货, always
     * wins whatever day and hour are chosen. Trace: indexes (1, 2, 1) select 今天, 9时 and 01分, so
     * the label becomes DateUtils.addDay(0) + "9时01分" and that text is parsed into deal_time.
     */
    private void initPickerView() {
        day = new ArrayList<>();
        hours = new ArrayList<>();
        minutes = new ArrayList<>();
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

        //条件选择器
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (minutes.get(options3).equals("立即取货")) {
                    tv_claim_time.setText("立即取货");
                    deal_time = "0";
                } else {
                    // Day labels map to offsets 0, 1 and 2 for DateUtils.addDay. The hour and
                    // minute labels are appended to that date, and dateToStamp parses the combined
                    // text below.
                    if (day.get(options1).equals("今天")) {
                        tv_claim_time.setText(DateUtils.addDay(0) + hours.get(options2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("明天")) {
                        tv_claim_time.setText(DateUtils.addDay(1) + hours.get(options2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("后天")) {
                        tv_claim_time.setText(DateUtils.addDay(2) + hours.get(options2).toString() + minutes.get(options3).toString());
                    }

                    try {
                        // A label with no whole time (a blank hour, or 立即取货 kept for a blank
                        // day) cannot be parsed: the label and deal_time are then cleared, so the
                        // order waits for a whole time.
                        deal_time = DateUtils.dateToStamp(tv_claim_time.getText().toString());
                    } catch (ParseException e) {
                        tv_claim_time.setText("");
                        deal_time = "";
                    }


                }

            }
        })
                .setTitleText("时间选择")
                .setSubCalSize(14)
                .setTitleSize(16)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .build();
        // Sets the three columns as independent wheels, so any combination of day, hour and minute
        // can be picked.
        pvOptions.setNPicker(day, hours, minutes);
    }

    /**
     * Every reply passes through super first. Each branch then matches one request path, and most
     * act only when the reply's code is "1".
     */
    @Override
    public void onComplete(String path, String result, String message, Map<String, String> map) {
        super.onComplete(path, result, message, map);
        if (path.contains("ServiceType/serviceTypeList")) {
            Gson gson = new Gson();
            // Gson maps the whole reply onto ServiceTypeList; the code check below guards the use
            // of its data.
            serviceTypeList = gson.fromJson(result, ServiceTypeList.class);
            if (serviceTypeList.getCode().equals("1")) {
                // The surcharge line is hidden when is_multiple is "0". Its text joins the reason
                // with the surcharge amount in yuan.
                tv_multiple.setVisibility(serviceTypeList.getData().getIs_multiple().equals("0") ? View.GONE : View.VISIBLE);
                tv_multiple.setText(serviceTypeList.getData().getMultiple_reason() + "，配送费上调" + serviceTypeList.getData().getMultiple() + "元");
                // Defaults to the first type, so an order has a type even if no item is tapped.
                // This needs the returned list to be non-empty.
                service_type_id = serviceTypeList.getData().getList().get(0).getService_type_id();
                typeAdapter = new TypeAdapter(this, serviceTypeList.getData().getList());
                rv_choice_goods.setAdapter(typeAdapter);
                typeAdapter.SetChoiceListener(new TypeAdapter.OnChoiceListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Tapping an item replaces the selected id with the id at that position in
                        // the same list the adapter shows.
                        service_type_id = serviceTypeList.getData().getList().get(position).getService_type_id();
                    }
                });
            }
        }

        if (path.contains("Order/deliveryCost")) {
            if (map.get("code").equals("1")) {
                // The data value is a nested JSON string, so it is parsed again into a flat map
                // before the fields are read.
                map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
                multiple = map.get("multiple");
                delivery_kilometre = map.get("delivery_kilometre");
                delivery_cost = map.get("delivery_cost");
                kilometre = map.get("kilometre");
                kilometre_cost = map.get("kilometre_cost");
                start_lat = map.get("start_lat");
                start_lng = map.get("start_lng");
                end_lat = map.get("end_lat");
                end_lng = map.get("end_lng");
                cost = map.get("cost");
                tv_cost.setText(cost + "元");
                // The cost may be the last missing value, so the button colour is refreshed here
                // with the same nine conditions as the pay gate.
                if (!TextUtils.isEmpty(service_type_id) && !TextUtils.isEmpty(tv_claim_time.getText()) && !TextUtils.isEmpty(et_address_address.getText()) && !TextUtils.isEmpty(et_moile.getText())
                        && !TextUtils.isEmpty(cost) && !TextUtils.isEmpty(et_receiving_mobile.getText()) && !TextUtils.isEmpty(et_receiving_address.getText()) && !TextUtils.isEmpty(deal_time)
                        && !TextUtils.isEmpty(et_require.getText())) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                }
            }
        }

        if (path.contains("Order/addOrder")) {
            if (map.get("code").equals("1")) {
                map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
                pay_end_time = map.get("pay_end_time");
                // price and order_price start equal; order_price stays as the base total, while
                // price is what a coupon lowers and what case 19 checks.
                price = map.get("order_price");
                order_price = price;
                order_id = map.get("order_id");
                // A new order starts with no coupon.
                cou_id = "";
                // The popup is anchored to tv_cost at the bottom of the screen, and getChildView
                // fills it with this reply's deadline and price.
                showPayPopup(tv_cost);
            }
        }

        if (path.contains("Pay/getAlipayParam")) {
            if (map.get("code").equals("1")) {
                map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
                // The server's pay_string is handed to AliPay. A completed payment is confirmed by
                // asking the server; failure and processing are only logged.
                AliPay aliPay = new AliPay(map.get("pay_string"), new AliPayCallBack() {
                    @Override
                    public void onComplete() {
                        // Asks for the pay result only when an order id exists.
                        if (!order_id.equals("")) {
                            Wallet.findPayResult(order_id, "2", SupportmesendAty.this);
                        }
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

        if (path.contains("Pay/findPayResult")) {
            if (map.get("code").equals("1")) {
                map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
                // Status "1" opens the success screen and closes this one, "0" shows a failure
                // toast, and "2" leaves the screen as it is.
                switch (map.get("status")) {
                    case "0":
                        showToast("支付失败，请稍后重试！");
                        break;
                    case "1":
                        showToast("支付成功！");
                        startActivity(DownOrderSuccess.class, null);
                        finish();
                        break;
                    case "2":
                        break;
                }
            }

        }

        if (path.contains("Pay/getWXParam")) {
            if (map.get("code").equals("1")) {
                map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
                // The server's signed fields go to GetPrepayIdTask. The outcome comes back through
                // the wx_pay broadcast registered in initialized, not through this branch.
                GetPrepayIdTask wxPay = new GetPrepayIdTask(this, map.get("sign"), map.get("appid"), map.get("nonce_str"), map.get("package"),
                        map.get("time_stamp"), map.get("prepay_id"), map.get("mch_id"), "");
                wxPay.execute();
            }
        }


        if (path.contains("Order/balancePay")) {
            if (map.get("code").equals("1")) {
                // Even a successful balance payment is checked through findPayResult, so the
                // success screen opens from a single place.
                Wallet.findPayResult(order_id, "2", this);
                showProgressDialog();
            }
        }

    }

    /**
     * Builds and shows the pay popup only when none is showing. Passing this activity as the view
     * callback makes getChildView receive the inflated layout.
     */
    private void showPayPopup(View v) {
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.popup_pay_layout)
                    .setBackGroundLevel(0.7f)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)//设置宽高
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(this, 0)
                    .create();
            commonPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    private MyReceiver myReceiver;
    /**
     * The amount shown in the popup and tested in case 19; a coupon lowers it.
     */
    private String price;
    /**
     * Kept as a field so that a coupon result can update the total after the popup is built.
     */
    private TextView tv_total_price;

    /**
     * Wires the pay popup's views.
     */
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
                // Starts the countdown from the time left until pay_end_time, scaled by 1000.
                cv_time.start((Long.parseLong(pay_end_time) - DateUtils.getTime()) * 1000);
                tv_price.setText("¥" + price);
                tv_total_price.setText("实付 : ¥" + price);
                // Confirming opens ConfirmationPayAty with request code 1; its result code 19
                // comes back in onActivityResult, which starts the payment.
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("price", "¥" + price);
                        startActivityForResult(ConfirmationPayAty.class, bundle, 1);
                    }
                });
                // Checking one box unchecks the other two, so at most one stays checked.
                // Unchecking does nothing, so none may be checked, and then case 19 starts no
                // request when the price is above zero.
                cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(false);
                            // The box is already checked, so this call fires no further change,
                            // and setting the other two to false only reaches their unchecked
                            // branch, so the listeners do not loop.
                            cb_wechat.setChecked(true);
                        }
                    }
                });
                cb_aipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_wechat.setChecked(false);
                            cb_yue.setChecked(false);
                            cb_aipay.setChecked(true);
                        }
                    }
                });
                cb_yue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_wechat.setChecked(false);
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(true);
                        }
                    }
                });
                //红包
                view.findViewById(R.id.lin_cou).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        startActivityForResult(CouponAty.class, bundle, 1);
                    }
                });
                tv_cou = view.findViewById(R.id.tv_cou);
                break;
        }
    }

    /**
     * Request code 1 is shared by the receiving address (result 17), the coupon (18) and the pay
     * confirmation (19); the result code tells them apart. Request code 2 is the pickup address
     * only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 17: //收货地址选择
                        if (data != null) {
                            // With parts A for addresss, B for et_address and C for address, the
                            // field shows "AB" while the order gets "A B C".
                            et_receiving_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            receiving_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address");
                            receiving_lng = data.getStringExtra("lng");
                            receiving_lat = data.getStringExtra("lat");
                            // The chosen address is also saved to the member's address history.
                            Member.g().addHistoryAddress(
                                    data.getStringExtra("address"),
                                    data.getStringExtra("addresss"),
                                    receiving_lng,
                                    receiving_lat,
                                    data.getStringExtra("et_address"),
                                    this
                            );
                            // A mobile number in the result fills the phone field only when it is
                            // not empty, so a typed number is kept otherwise.
                            if (!TextUtils.isEmpty(data.getStringExtra("mobile"))) {
                                et_receiving_mobile.setText(data.getStringExtra("mobile"));
                            }
                            // The cost is requested only once the pickup end also has coordinates;
                            // otherwise a toast asks for the pickup address.
                            if (!address_lng.equals("") && !address_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "4", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择取货地址，以计算配送费用！");
                            }
                        }
                        break;
                    case 18: //红包选择
                        if (data != null) {
                            cou_id = data.getStringExtra("cou_id");
                            tv_cou.setText(data.getStringExtra("money") + "元红包");
                            // The coupon is taken off the order's total, so changing coupons does
                            // not stack discounts. For example, with total 20, a 5 coupon gives 15;
                            // a later 3 coupon gives 17. A result of zero or below becomes "0.00".
                            price = Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money")) > 0 ? Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money")) + "" : "0.00";
                            tv_total_price.setText("实付 : ¥" + Double.valueOf(price));
                        }
                        break;
                    case 19: //确认支付
                        if (data != null) {
                            if (data.getStringExtra("is_pay").equals("1")) {
                                // A price above zero pays through the checked method. A price of
                                // zero or below, which the coupon step stores as "0.00", always
                                // goes to balancePay whatever box is checked. For example, total 5
                                // with an 8 coupon goes to balancePay.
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
            // Mirrors the receiving-address branch for the pickup end: it fills the pickup fields
            // and requests the cost only once the receiving end has coordinates.
            case 2://地址选择
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            et_address_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            address_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address");
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            Member.g().addHistoryAddress(
                                    data.getStringExtra("address"),
                                    data.getStringExtra("addresss"),
                                    address_lng,
                                    address_lat,
                                    data.getStringExtra("et_address"),
                                    this
                            );
                            if (!TextUtils.isEmpty(data.getStringExtra("mobile"))) {
                                et_moile.setText(data.getStringExtra("mobile"));
                            }
                            if (!receiving_lng.equals("") && !receiving_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "4", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择收货地址，以计算配送费用！");
                            }
                        }
                        break;
                }
                break;
            case 8888: //addressbook
                if (data != null) {
                    // contacts[1] is the phone number; spaces are removed before it fills the
                    // pickup phone.
                    String[] contacts = ToolKit.getContactString(this, data.getData());
                    //联系人姓名和电话号码
                    contacts[1] = contacts[1].replace(" ", "");
                    et_moile.setText(contacts[1]);
                }
                break;
            case 9999: //addressBook
                if (data != null) {
                    // Same as the 8888 branch, but it fills the receiving phone.
                    String[] contacts = ToolKit.getContactString(this, data.getData());
                    //联系人姓名和电话号码
                    contacts[1] = contacts[1].replace(" ", "");
                    et_receiving_mobile.setText(contacts[1]);
                }
                break;
        }
    }

    /**
     * Adds a watcher that recolours the pay button after each edit using the same nine conditions
     * as the pay gate; the other two callbacks are left empty.
     */
    private void isCheck(EditText view) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(service_type_id) && !TextUtils.isEmpty(tv_claim_time.getText()) && !TextUtils.isEmpty(et_address_address.getText()) && !TextUtils.isEmpty(et_moile.getText())
                        && !TextUtils.isEmpty(cost) && !TextUtils.isEmpty(et_receiving_mobile.getText()) && !TextUtils.isEmpty(et_receiving_address.getText()) && !TextUtils.isEmpty(deal_time)
                        && !TextUtils.isEmpty(et_require.getText())) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                }
            }
        });


    }

    /**
     * A pager adapter over caller-supplied pages, where each page object is its own view. Titles
     * are read by the same index as the views, so the two lists must line up.
     */
    public class MyAdapter extends PagerAdapter {

        private ArrayList<String> titleList;
        private ArrayList<View> viewList;

        public MyAdapter(ArrayList<String> titleList, ArrayList<View> viewlist) {
            this.titleList = titleList;
            this.viewList = viewlist;
        }

        @Override
        public int getCount() {
            return viewList.size();//页卡数
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the view itself as the page key.
            return arg0 == arg1;
        }

        //添加一个页卡
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The added view is also returned as the key that isViewFromObject compares.
            container.addView(viewList.get(position));
            return viewList.get(position);//返回该view对象，作为key
        }

        //删除一个页卡(销毁)
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at this position, which is the same one instantiateItem added.
            container.removeView(viewList.get(position));//删除页卡
        }

        //这个方法用来显示tab上的名字
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

    }

    /**
     * Unregisters the receiver registered in initialized.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * The back key opens a confirm dialog instead of leaving, and only its positive button
     * finishes the screen. Returning true stops the default back handling; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定返回到主界面？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    });
            builder.show();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
