/*
 * Books a delivery and pays for it. The user picks pickup and delivery addresses, phone numbers, a
 * pickup time and a vehicle page. Once both ends have coordinates, the screen asks the server for
 * a delivery cost, submits the order and opens a payment popup. Payment goes by WeChat, Alipay or
 * balance, and then the result is polled. Server replies all come back through onComplete, which
 * branches on the request URL, and screen results come back through onActivityResult. Shared
 * string fields carry coordinates, cost, deal_time, car_id, order_id and price between these
 * steps.
 */
package com.alsavo.usend.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.MyPermission;
import com.alsavo.cropproduct.alsavo_frame.util.ToolKit;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.CarList;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Order;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.mine.CouponAty;
import com.alsavo.usend.payByThirdParty.AliPay;
import com.alsavo.usend.payByThirdParty.aliPay.AliPayCallBack;
import com.alsavo.usend.utils.DateUtils;
import com.alsavo.usend.wxapi.GetPrepayIdTask;
import com.alsavo.usend.wxapi.MyReceiver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements CommonPopupWindow.ViewInterface so that the payment popup built in showPayPopup is
 * filled in by getChildView in this activity.
 */
public class LuckAty extends BaseAty implements CommonPopupWindow.ViewInterface {
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.vp_car)
    private ViewPager vp_car;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;
    /**
     * Kept in the same order as viewList and titleList, so a ViewPager position indexes straight
     * into this list to find the selected car.
     */
    private List<CarList.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Both this list and titleList are handed to MyAdapter, which keeps these same list objects
     * rather than copies, so they must not be changed after the adapter is built.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    ArrayList<String> titleList = new ArrayList<>();
    private CommonPopupWindow commonPopupWindow;
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    private TextView tv_total_price;
    private CheckBox cb_wechat, cb_aipay, cb_yue;//微信支付、支付宝支付、余额支付
    @ViewInject(R.id.et_receiving_address)
    private EditText et_receiving_address;
    /**
     * The receiving and address coordinate pairs stay empty until an address comes back from
     * ChoiceAddressAty. deliveryCost is requested only once the other side's pair is non-empty
     * too.
     */
    private String receiving_lng = "";
    private String receiving_lat = "";
    private String address_lng = "";
    private String address_lat = "";
    @ViewInject(R.id.tv_claim_time)
    private TextView tv_claim_time;
    private OptionsPickerView pvOptions;
    /**
     * Empty until the deliveryCost reply arrives. It is part of the submit check in onClick, so no
     * order can be sent before a cost is known.
     */
    private String cost = "";
    /**
     * "0" is the immediate-pickup value, and it is set again whenever the picker's first minute
     * entry is chosen. An empty value, left after a failed parse, blocks submission.
     */
    private String deal_time = "0";
    /**
     * Set only by the pager listener, so it stays empty until the ViewPager reports a page.
     */
    private String car_id = "";
    /**
     * Server time in seconds; getChildView turns it into a countdown.
     */
    private String pay_end_time = "";
    /**
     * price is what the popup shows as the amount to pay. It starts equal to order_price and is
     * recomputed on each coupon pick.
     */
    private String order_id, price;
    /**
     * Passed to every payment call. It is cleared for each new order so that an earlier pick is
     * not applied to it.
     */
    private String cou_id = "";
    /**
     * Filled by the deliveryCost reply. The price detail screen opens only after this is
     * non-empty.
     */
    private String multiple = "";
    private String delivery_kilometre = "";
    private String delivery_cost = "";
    private String kilometre_cost = "";
    private MyReceiver myReceiver;
    private TextView tv_cou;
    private String start_lat = "";//开始纬度
    private String start_lng = "";//开始经度
    private String end_lat = "";//结束纬度
    private String end_lng = "";//结束经度
    private String kilometre = "";
    @ViewInject(R.id.et_address_address)
    private EditText et_address_address;
    @ViewInject(R.id.et_receiving_mobile)
    private EditText et_receiving_mobile;
    @ViewInject(R.id.et_moile)
    private EditText et_moile;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.et_require)
    private EditText et_require;
    /**
     * The long space-separated forms sent to addOrder, kept apart from the shorter text shown in
     * the edit fields.
     */
    private String address_address = "";
    private String receiving_address = "";
    private MyAdapter adapter;

    @Override
    @OnClick({R.id.tv_claim_time, R.id.et_receiving_address, R.id.price_detail, R.id.tv_pay,
            R.id.img_receiving_mobile, R.id.tv_address_address, R.id.et_address_address,
            R.id.tv_receiving_address, R.id.img_mobile})
    public void onClick(View view) {
        // Request code 1 is shared by the receiving-address chooser, the coupon screen and the pay
        // confirmation screen. onActivityResult tells them apart by result code 17, 18 or 19.
        // Request code 2 is used only for the pickup address.
        switch (view.getId()) {
            case R.id.tv_receiving_address:
            case R.id.et_receiving_address: {
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 1);
            }
            break;
            case R.id.tv_address_address:
            case R.id.et_address_address: {
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择发货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 2);
            }
            break;
            case R.id.tv_claim_time:
                // pvOptions is built in initPickerView, called from initialized, so this click
                // needs that setup to have run.
                pvOptions.show();
                break;
            case R.id.price_detail:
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
            case R.id.tv_pay:
                // This condition is the real gate for submitting. The matching checks elsewhere
                // only change the button's look.
                if (!TextUtils.isEmpty(et_moile.getText()) &&
                        !TextUtils.isEmpty(et_address_address.getText()) &&
                        !TextUtils.isEmpty(et_address_address.getText()) &&
                        !TextUtils.isEmpty(et_receiving_mobile.getText()) &&
                        !TextUtils.isEmpty(et_receiving_address.getText()) &&
                        !TextUtils.isEmpty(deal_time) &&
                        !TextUtils.isEmpty(cost) &&
                        !TextUtils.isEmpty(et_require.getText())
                        ) {
                    // The reply is handled by the Order/addOrder branch of onComplete, which
                    // stores order_id and opens the payment popup. The literal "2" is the same
                    // value passed to deliveryCost and findPayResult.
                    Order.addOrder("2", getCityID(), "", et_require.getText().toString(), "",
                            "", deal_time, address_lng, address_lat, address_address, et_receiving_mobile.getText().toString(), receiving_lng, receiving_lat,
                            receiving_address, "", "", cost, et_moile.getText().toString(), car_id, this);
                    showProgressDialog();
                } else {
                    showToast("请补全信息！");
                }
                break;
            case R.id.img_mobile:
                // The contacts picker opens only when check returns true. Request code 8888 sends
                // the picked number to the sender phone field and 9999 to the receiver field.
                if (MyPermission.getIinstance().check(this, 1, Manifest.permission.READ_CONTACTS)) {
                    ToolKit.getPhoneContacts(this, 8888);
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
        return R.layout.aty_luck;
    }

    @Override
    protected void initialized() {
        // Any broadcast with action "wx_pay" makes the receiver query the payment result for the
        // current order_id. The WeChat branch of onComplete depends on this to finish a WeChat
        // payment. Registration is paired with the unregister call in onDestroy.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay");
        registerReceiver(myReceiver, intentFilter);
        myReceiver.setMessage(new MyReceiver.Message() {
            @Override
            public void getMsg(String msg) {
                Wallet.findPayResult(order_id, "2", LuckAty.this);
            }
        });

        tv_title.setText("帮我运");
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
    }

    @Override
    protected void requestData() {
        // Its reply builds the vehicle tabs and pages in the carList branch of onComplete.
        Order.carList(getCityID(), this);
        showProgressDialog();
        // Only these three fields get watchers. The address fields are refreshed from
        // onActivityResult, and the cost through the deliveryCost reply.
        isCheck(et_moile);
        isCheck(et_receiving_mobile);
        isCheck(et_require);
    }

    /**
     * Picker columns. Index 0 of day and hours is a blank entry, and index 0 of minutes is the
     * immediate-pickup entry.
     */
    ArrayList day, hours, minutes;

    /**
     * The picker shows three separate columns. A pick such as 明天, 9时, 05分 makes the label
     * DateUtils.addDay(1) + "9时" + "05分", which is then parsed into deal_time.
     */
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

        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The minute column alone decides immediate pickup. The first minute entry gives
                // "立即取货" and deal_time "0" whatever day and hour are chosen.
                if (minutes.get(options3).equals("立即取货")) {
                    tv_claim_time.setText("立即取货");
                    deal_time = "0";
                } else {
                    if (day.get(options1).equals("今天")) {
                        tv_claim_time.setText(DateUtils.addDay(0) + hours.get(options2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("明天")) {
                        tv_claim_time.setText(DateUtils.addDay(1) + hours.get(options2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("后天")) {
                        tv_claim_time.setText(DateUtils.addDay(2) + hours.get(options2).toString() + minutes.get(options3).toString());
                    }
                    try {
                        // deal_time is parsed back from the label text. The label built from
                        // DateUtils.addDay plus entries such as "8时" and "01分" must stay in a form
                        // dateToStamp accepts. A label with no whole time (a blank hour, or 立即取货
                        // kept for a blank day) is cleared with deal_time, so the order waits for
                        // a whole time.
                        deal_time = DateUtils.dateToStamp(tv_claim_time.getText().toString());
                    } catch (ParseException e) {
                        tv_claim_time.setText("");
                        deal_time = "";
                    }
                }
            }
        }).setTitleText("时间选择").setSubCalSize(14).setTitleSize(16).setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK).setCancelColor(Color.BLACK).build();
        // Three independent columns. options1, options2 and options3 index day, hours and minutes,
        // so the order of entries in initPickerView is what onOptionsSelect reads.
        pvOptions.setNPicker(day, hours, minutes);
    }

    /**
     * Each request type has its own independent if, matched by a substring of requestUrl. Only the
     * carList branch parses the raw jsonStr with Gson. The others read "code" from the data map
     * and then re-parse its nested "data" string into the local map.
     */
    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        if (requestUrl.contains("carList")) {
            Gson gson = new Gson();
            CarList carList = gson.fromJson(jsonStr, CarList.class);
            if (carList.getCode().equals("1")) {
                for (CarList.DataBean temp : carList.getData()) {
                    // These run once per car, so the last car in the reply decides the notice. For
                    // example, cars with is_multiple "1" and then "0" leave tv_multiple hidden.
                    tv_multiple.setVisibility(temp.getIs_multiple().equals("0") ? View.GONE : View.VISIBLE);
                    tv_multiple.setText(temp.getMultiple_reason() + "，配送费上调" + temp.getMultiple() + "元");
                    dataBeanList.add(temp);
                    tabLayout.addTab(tabLayout.newTab().setText(temp.getCar_type()));
                    // Every vehicle page is inflated once here and kept for the adapter to add and
                    // remove.
                    View view = getLayoutInflater().inflate(R.layout.layout_car_list, null);
                    TextView tv_load = view.findViewById(R.id.tv_load);
                    TextView tv_size = view.findViewById(R.id.tv_size);
                    TextView tv_loading_volume = view.findViewById(R.id.tv_loading_volume);
                    ImageView img_icon = view.findViewById(R.id.img_icon);
                    tv_load.setText(temp.getLoad());
                    tv_size.setText(temp.getSize());
                    tv_loading_volume.setText(temp.getLoading_volume());
                    // Glide loads the icon asynchronously into the page's image view.
                    Glide.with(this).load(temp.getIcon()).into(img_icon);
                    viewList.add(view);
                    titleList.add(temp.getCar_type());
                }
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.myred));
                tabLayout.setSelectedTabIndicatorHeight(6);
                //为TabLayout添加tab名称
                adapter = new MyAdapter(titleList, viewList);
                // setupWithViewPager below rebuilds the tabs from the adapter's page titles, so
                // titleList order is what the tabs finally show.
                tabLayout.setTabsFromPagerAdapter(adapter);
                vp_car.setAdapter(adapter);
                vp_car.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Both callbacks map the reported position onto dataBeanList, so car_id
                        // follows the page the pager reports. While a drag is in progress,
                        // onPageScrolled reports the leftmost visible page.
                        car_id = dataBeanList.get(position).getCar_id();
                    }

                    @Override
                    public void onPageSelected(int position) {
                        car_id = dataBeanList.get(position).getCar_id();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                tabLayout.setupWithViewPager(vp_car, true);
            }
        }
        // Stores every reply field that the price detail screen is given, then shows cost. cost is
        // the only one of these that the submit check reads.
        if (requestUrl.contains("Order/deliveryCost") && data.get("code").equals("1")) {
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
            // cost has just become non-empty, so the button look is recomputed here, because no
            // text watcher fires for this change.
            if (!TextUtils.isEmpty(et_moile.getText()) &&
                    !TextUtils.isEmpty(et_address_address.getText()) &&
                    !TextUtils.isEmpty(et_address_address.getText()) &&
                    !TextUtils.isEmpty(et_receiving_mobile.getText()) &&
                    !TextUtils.isEmpty(et_receiving_address.getText()) &&
                    !TextUtils.isEmpty(deal_time) &&
                    !TextUtils.isEmpty(cost) &&
                    !TextUtils.isEmpty(et_require.getText())
                    ) {
                tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                tv_pay.setTextColor(getResources().getColor(R.color.colorApp));
            } else {
                tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                tv_pay.setTextColor(getResources().getColor(R.color.colorApp));
            }
        }
        // price and order_price both start from order_price. Only price is later changed by a
        // coupon pick, so order_price stays the base for every pick.
        if (requestUrl.contains("Order/addOrder") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            pay_end_time = data.get("pay_end_time");
            price = data.get("order_price");
            order_price = price;
            order_id = data.get("order_id");
            // A new order starts with no coupon.
            cou_id = "";
            // tv_cost is only the anchor. The popup sits at the bottom of that view's window.
            showPayPopup(tv_cost);
        }
        // pay_string is handed unchanged to AliPay. After completion the result is polled only
        // when an order id is set, and the processing and failure callbacks only log.
        if (requestUrl.contains("Pay/getAlipayParam") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            AliPay aliPay = new AliPay(data.get("pay_string"), new AliPayCallBack() {
                @Override
                public void onComplete() {
                    if (!order_id.equals("")) {
                        Wallet.findPayResult(order_id, "2", LuckAty.this);
                    }
                }

                @Override
                public void onProcessing() {
                    Log.e("_______alipay", "onProcessing");
                }

                @Override
                public void onFailure() {
                    Log.e("_______alipay", "onFailure");
                }
            });
            aliPay.pay();
        }
        // The reply fields go to GetPrepayIdTask. The outcome comes back through the "wx_pay"
        // broadcast registered in initialized, not through this branch.
        if (requestUrl.contains("Pay/getWXParam") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            GetPrepayIdTask wxPay = new GetPrepayIdTask(LuckAty.this, data.get("sign"),
                    data.get("appid"), data.get("nonce_str"), data.get("package"), data.get("time_stamp"),
                    data.get("prepay_id"), data.get("mch_id"), "");
            wxPay.execute();
        }
        // Status "1" opens the success screen and closes this one, and "0" shows a failure toast.
        // Any other status does nothing.
        if (requestUrl.contains("Pay/findPayResult") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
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
        // After a balance payment succeeds, the result is polled the same way as after the
        // third-party payments.
        if (requestUrl.contains("Order/balancePay") && data.get("code").equals("1")) {
            Wallet.findPayResult(order_id, "2", this);
            showProgressDialog();
        }
    }

    private void showPayPopup(View v) {
        // Keeps a second popup from opening while one is showing, for example when an addOrder
        // reply arrives twice.
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) {
            return;
        }
        // setViewOnclickListener passes this activity, as ViewInterface, so getChildView receives
        // the inflated popup_pay_layout.
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_pay_layout)
                .setBackGroundLevel(0.7f)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popup_animbottom)
                .setViewOnclickListener(this, 0)
                .create();
        commonPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The order's total from the addOrder reply. Each coupon pick is taken off this, not off price.
     */
    private String order_price;

    /**
     * Wires the popup's views. cb_wechat, cb_aipay, cb_yue, tv_total_price and tv_cou are kept in
     * fields because onActivityResult reads them after the coupon and confirmation screens return.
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
                // Both values are taken as seconds and converted to milliseconds. For example, if
                // pay_end_time is 900 ahead of DateUtils.getTime(), the countdown runs 900000 ms,
                // which is 15 minutes.
                cv_time.start((Long.parseLong(pay_end_time) - DateUtils.getTime()) * 1000);
                tv_price.setText("¥" + price);
                tv_total_price.setText("实付 : ¥" + price);
                // Opens the confirmation screen with request code 1. Result code 19 with is_pay
                // "1" then starts the payment in onActivityResult.
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("price", "¥" + price);
                        startActivityForResult(ConfirmationPayAty.class, bundle, 1);
                    }
                });
                // The three boxes act as a radio group, because checking one unchecks the other
                // two. Unchecking the checked box is not blocked, so none may be checked, and then
                // a positive price sends no payment request.
                cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(false);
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
                // Opens the coupon list with type "1" and request code 1. A pick returns as result
                // code 18.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outer switch is on the request code and the inner one on the result code.
        // Combinations not listed are ignored, and every branch returns early on null data.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 17://收货地址
                        if (data != null) {
                            // The field shows "addresss" and "et_address" joined without a space.
                            // The stored receiving_address adds "address" and separates the parts
                            // with spaces for addOrder.
                            et_receiving_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            receiving_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " "
                                    + data.getStringExtra("address");
                            receiving_lng = data.getStringExtra("lng");
                            receiving_lat = data.getStringExtra("lat");
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"), receiving_lng,
                                    receiving_lat, data.getStringExtra("et_address"), this);
                            // A phone number sent back with the address fills the receiver phone
                            // field only when it is non-empty, so it never clears a number already
                            // typed.
                            if (!TextUtils.isEmpty(data.getStringExtra("mobile"))) {
                                et_receiving_mobile.setText(data.getStringExtra("mobile"));
                            }
                            // Whichever address is chosen second triggers the cost request, and
                            // choosing either address again requests the cost again. For example,
                            // picking the receiving address first only shows a toast; picking the
                            // pickup address next sends deliveryCost.
                            if (!address_lng.equals("") && !address_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "2", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择取货地址，以计算配送费用！");
                            }

                        }
                        break;
                    case 18://选择优惠券
                        if (data != null) {
                            cou_id = data.getStringExtra("cou_id");
                            tv_cou.setText(data.getStringExtra("money") + "元红包");
                            // Worked example of the coupon swap: total 30, pick 5 gives 25. Then
                            // picking 3 gives 27, as the coupon is always taken off the order's
                            // total. A result of zero or below becomes "0.00".
                            price = Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money")) > 0 ? "" + (Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"))) : "0.00";
                            // The display goes through Double, so "0.00" shows as "0.0" and "25.0"
                            // stays "25.0".
                            tv_total_price.setText("实付 : ¥" + Double.valueOf(price));
                        }
                        break;
                    case 19://确定支付
                        if (data != null && data.getStringExtra("is_pay").equals("1")) {
                            // A price of zero or below always goes to balancePay whatever box is
                            // checked. For example, a total of 5 with an 8 coupon gives "0.00" and
                            // takes this path.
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
                        break;
                }
                break;
            // Only result code 17 is handled for the pickup address. It mirrors the receiving
            // branch above, with the sender fields in their place.
            case 2://取货地址
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            et_address_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            address_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " "
                                    + data.getStringExtra("address");
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"), address_lng,
                                    address_lat, data.getStringExtra("et_address"), this);
                            if (!TextUtils.isEmpty(data.getStringExtra("mobile"))) {
                                et_moile.setText(data.getStringExtra("mobile"));
                            }
                            if (!receiving_lng.equals("") && !receiving_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "2", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择收货地址，以计算配送费用！");
                            }
                        }
                        break;
                }
                break;
            case 8888://发货人
                if (data != null) {
                    // Element 1 of the contact array is written into the sender phone field with
                    // its spaces removed, so "12 34" becomes "1234".
                    String[] contact = ToolKit.getContactString(this, data.getData());
                    contact[1] = contact[1].replace(" ", "");
                    et_moile.setText(contact[1]);
                }
                break;
            case 9999://收货人
                if (data != null) {
                    String[] contact = ToolKit.getContactString(this, data.getData());
                    contact[1] = contact[1].replace(" ", "");
                    et_receiving_mobile.setText(contact[1]);
                }
                break;
        }
    }

    /**
     * Serves pages that were already inflated. instantiateItem returns the view itself, which is
     * why isViewFromObject is an identity check.
     */
    public class MyAdapter extends PagerAdapter {
        private ArrayList<String> titleList;
        private ArrayList<View> viewList;

        public MyAdapter(ArrayList<String> titles, ArrayList<View> views) {
            this.titleList = titles;
            this.viewList = views;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached. It stays in viewList so that instantiateItem can add it
            // again later.
            container.removeView(viewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     * Recomputes the pay button's look after each edit, using the same condition that onClick uses
     * to allow submission. Only the background differs, because the text color is the same in both
     * branches.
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
                if (!TextUtils.isEmpty(et_moile.getText()) &&
                        !TextUtils.isEmpty(et_address_address.getText()) &&
                        !TextUtils.isEmpty(et_address_address.getText()) &&
                        !TextUtils.isEmpty(et_receiving_mobile.getText()) &&
                        !TextUtils.isEmpty(et_receiving_address.getText()) &&
                        !TextUtils.isEmpty(deal_time) &&
                        !TextUtils.isEmpty(cost) &&
                        !TextUtils.isEmpty(et_require.getText())
                        ) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                    tv_pay.setTextColor(getResources().getColor(R.color.colorApp));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                    tv_pay.setTextColor(getResources().getColor(R.color.colorApp));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialized.
        unregisterReceiver(myReceiver);
    }

    /**
     * The back key always asks for confirmation first. Returning true consumes the event, and the
     * activity closes only on the positive button, while the negative button just dismisses the
     * dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定返回到主界面？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
