/*
 * Runs the "buy for me" errand screen. The user picks a service type, a purchase place, a
 * receiving address, a phone, a time and requirements, then places the order and pays. Service
 * types load in requestData. When an address is chosen and the other side's coordinates are
 * already set, Order.deliveryCost is requested, and its reply fills the cost fields. Every server
 * reply comes back through onComplete, matched by URL: an addOrder reply opens the payment popup,
 * and the payment paths end in Wallet.findPayResult, whose status "1" opens the success screen.
 * One CommonPopupWindow field is shared by the payment and nearby-places popups, and getChildView
 * wires whichever layout is inflated.
 */
package com.alsavo.usend.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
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
import com.alsavo.usend.entity.AddressList;
import com.alsavo.usend.entity.ServiceTypeList;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Order;
import com.alsavo.usend.http.ServiceType;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.mine.CouponAty;
import com.alsavo.usend.payByThirdParty.AliPay;
import com.alsavo.usend.payByThirdParty.aliPay.AliPayCallBack;
import com.alsavo.usend.utils.DateUtils;
import com.alsavo.usend.utils.Distance;
import com.alsavo.usend.wxapi.GetPrepayIdTask;
import com.alsavo.usend.wxapi.MyReceiver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帮我买
 */

public class BoughtAty extends BaseAty implements CommonPopupWindow.ViewInterface {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_claim_time)
    private TextView tv_claim_time;
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    @ViewInject(R.id.im_choose_const)
    private ImageView im_choose_const;
    @ViewInject(R.id.et_deliver_address)
    private EditText et_deliver_address;
    @ViewInject(R.id.et_telphone)
    private EditText tv_telphone;
    @ViewInject(R.id.et_receiving_address)
    private EditText tv_receiving_address;
    @ViewInject(R.id.et_require)
    private EditText et_require;
    @ViewInject(R.id.cb_heat)
    private CheckBox cb_heat;
    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.cb_goods_price)
    private CheckBox cb_goods_price;
    @ViewInject(R.id.et_goods_price)
    private EditText et_goods_price;
    @ViewInject(R.id.tv_goods_price)
    private TextView tv_goods_price;
    @ViewInject(R.id.rv_choice_goods)
    private RecyclerView rv_choice_goods;
    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;
    @ViewInject(R.id.tv_nearby)
    private TextView tv_nearby;
    @ViewInject(R.id.tv_longuse)
    private TextView tv_longuse;
    /**
     * Service type name used as the nearby-search keyword and as a gate: while empty, the nearby
     * list and the purchase-address screen show a toast instead. It is set to the first type's
     * name when the type list loads and changes with each type tapped.
     */
    private String keyword = "";
    /**
     * Adapter for the nearby-places popup. It wraps dataBeanList itself, so rows appended by
     * poiListener appear after notifyDataSetChanged.
     */
    private MyAdapter adapter;
    private TypeAdapter typeAdapter;

    /**
     * Parsed service-type reply, kept so the grid's choice callback can look a type up by its
     * position.
     */
    private ServiceTypeList serviceTypeList;
    /**
     * Intent extras. The nearby search and the distance column parse its "lat" and "lng" strings
     * with Float.valueOf, so both must be present and numeric.
     */
    private Bundle mBundle;
    /**
     * Empty-state view of the nearby popup. It is looked up again each time that popup is built.
     */
    private TextView tv_null;

    /**
     * Id of the chosen service type, sent with the order. While empty, the order is refused.
     */
    private String service_type_id = "";
    //是否知道真实商品价格
    private String is_know_price = "1";
    //是否需要保温箱
    private String is_cooler_box = "";
    //每一公里收取费用
    private String delivery_kilometre = "";
    //最低配送费
    private String delivery_cost = "";
    //配送费用
    private String cost = "";
    //支付剩余时间
    private String pay_end_time = "";
    //优惠券ID
    private String cou_id = "";
    //配送费上调金额
    private String multiple = "";
    //公里数
    private String kilometre = "";
    //公里计费
    private String kilometre_cost = "";
    //实际付款
    private String price;
    //下单时间
    private String deal_time = "0";

    //订单号
    private String order_id;
    //派送时间
    @ViewInject(R.id.layout_choose_time)
    private LinearLayout layout_choose_time;
    /**
     * Three-column picker over day, hours and minutes, built in initPickerView and shown from the
     * time row.
     */
    private OptionsPickerView pvOptions;
    /**
     * Picker column contents. Index 0 of each column is special: a blank day, a blank hour and the
     * "立即购买" (buy now) minute.
     */
    ArrayList day;
    ArrayList hours;
    ArrayList minutes;
    /**
     * Pickup coordinates, empty until a purchase place is chosen. They are sent with both
     * deliveryCost and addOrder.
     */
    private String address_lng = "";
    private String address_lat = "";
    /**
     * Start and end points echoed by the deliveryCost reply. They are only forwarded to
     * PriceDetailAty.
     */
    private String start_lat = "";
    private String start_lng = "";
    private String end_lat = "";
    private String end_lng = "";
    /**
     * Receiving coordinates, set from the receiving-address screen (request code 2).
     */
    private String receiving_lng = "";
    private String receiving_lat = "";
    /**
     * Single popup reference shared by showPayPopup and showNearby. The item click in MyAdapter
     * dismisses whatever it holds at that moment.
     */
    private CommonPopupWindow commonPopupWindow;
    /**
     * Nearby places shown by MyAdapter. It is cleared when the popup opens and appended to page by
     * page.
     */
    List<AddressList.DataBean> dataBeanList = new ArrayList<>();
    /**
     * Page number for the nearby search. It is reset on each popup open and incremented on a
     * scroll to the bottom while more places remain.
     */
    private int p = 0;
    //上一页已返回且还有地点
    private boolean more;
    /**
     * Search radius around the bundle's point for the nearby search. The Baidu nearby search takes
     * it in meters.
     */
    private int distance = 3000;
    /**
     * Full receiving address sent with the order: three extras joined with spaces. The order
     * button checks this field, not the shorter text shown in tv_receiving_address.
     */
    private String receiving_address = "";
    /**
     * Full pickup address sent with the order, built from the address screen or from a tapped
     * nearby place.
     */
    private String address_address = "";
    /**
     * The order's total from the addOrder reply, which each coupon choice is taken off.
     */
    private String order_price;
    /**
     * Listens for the "wx_pay" broadcast. It is registered in initialized and unregistered in
     * onDestroy.
     */
    private MyReceiver myReceiver;

    /**
     * Baidu POI search for the current nearby popup. It is replaced on every popup open and
     * destroyed both on replacement and in onDestroy.
     */
    private PoiSearch mPoiSearch;



    @Override
    protected int getLayoutResId() {
        return R.layout.aty_bought;
    }

    @Override
    protected void initialized() {
        // The adapter is created before any popup so that poiListener always has a list and
        // adapter to update.
        adapter = new MyAdapter(dataBeanList);
        mBundle = getIntent().getExtras();

        // On any "wx_pay" message, the text is ignored and the server is asked for the payment
        // state of order_id with type "2". The Alipay and balance paths use the same check.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay");
        registerReceiver(myReceiver, intentFilter);
        myReceiver.setMessage(new MyReceiver.Message() {
            @Override
            public void getMsg(String msg) {
                Wallet.findPayResult(order_id, "2", BoughtAty.this);
            }
        });
        tv_title.setText("帮我买");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("使用须知");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "使用须知");
                startActivity(WebViewAty.class, bundle);
            }
        });
        // The picker must exist before the time row's click listener can call pvOptions.show().
        initPickerView();
        im_choose_const.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If READ_CONTACTS is granted, the contact picker opens with request code 8888.
                // Otherwise, onRequestPermissionsResult handles request code 1 and opens the
                // picker only on a grant.
                if (MyPermission.getIinstance().check(BoughtAty.this, 1, Manifest.permission.READ_CONTACTS))
                    ToolKit.getPhoneContacts(BoughtAty.this, 8888);
            }
        });

        //派送时间
        layout_choose_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvOptions.show();
            }
        });

        //商品价格不知道
        cb_goods_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the price is unknown: is_know_price becomes "0" and the price
                // entry is hidden. Whatever text et_goods_price holds is still passed to addOrder.
                if (isChecked) {
                    is_know_price = "0";
                    et_goods_price.setVisibility(View.GONE);
                    tv_goods_price.setVisibility(View.VISIBLE);
                } else {
                    is_know_price = "1";
                    et_goods_price.setVisibility(View.VISIBLE);
                    tv_goods_price.setVisibility(View.GONE);
                }

            }
        });
        tv_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyword.equals(""))
                    showToast("请选择服务类型！");
                else
                    showNearby(v);
            }
        });
        tv_longuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 3, the same as tapping the purchase-address field, so
                // onActivityResult case 3 sets the pickup point.
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择购买地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 3);
            }
        });

    }

    /**
     * Fills the three picker columns and builds pvOptions. The selection callback turns the chosen
     * day, hour and minute into the tv_claim_time label and into deal_time.
     */
    private void initPickerView() {
        day = new ArrayList<>();
        hours = new ArrayList();
        minutes = new ArrayList();
        day.add("");
        day.add("今天");
        day.add("明天");
        day.add("后天");

        // Only hours 8 to 12 can be chosen for a scheduled time.
        hours.add("");
        hours.add("8时");
        hours.add("9时");
        hours.add("10时");
        hours.add("11时");
        hours.add("12时");

        // "立即购买" (buy now) sits at minute index 0. Choosing it means immediate pickup whatever day
        // and hour are selected.
        minutes.add("立即购买");
        minutes.add("01分");
        minutes.add("02分");
        minutes.add("03分");
        minutes.add("04分");
        minutes.add("05分");

        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (minutes.get(options3).equals("立即购买")) {
                    tv_claim_time.setText("立即取货");
                    deal_time = "0";
                } else {
                    // With day index 0 (blank), no branch runs and the label keeps its earlier
                    // text before it is parsed below.
                    if (day.get(options1).equals("今天")) {
                        tv_claim_time.setText(DateUtils.addDay(0) + hours.get(options2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("明天")) {
                        tv_claim_time.setText(DateUtils.addDay(1) + hours.get(options2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("后天")) {
                        tv_claim_time.setText(DateUtils.addDay(2) + hours.get(options2).toString() + minutes.get(options3).toString());
                    }
                    try {
                        // deal_time is parsed back from the label just built, so the label text
                        // must stay in the format DateUtils.dateToStamp expects. A label with no
                        // whole time (a blank hour, or 立即取货 kept for a blank day) clears the
                        // label and deal_time, so the order waits for a whole time.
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
        // The three lists are set as independent columns, so every day can be combined with every
        // hour and minute.
        pvOptions.setNPicker(day, hours, minutes);
    }

    @Override
    protected void requestData() {
        // Asks for type "1" service types for the current city. The reply arrives in onComplete
        // under "ServiceType/serviceTypeList".
        ServiceType.serviceTypeList("1", getCityID(), this);
        showProgressDialog();

        // Service types are shown in a grid four per row.
        rv_choice_goods.setLayoutManager(new GridLayoutManager(this, 4));
        // The four editable fields get a watcher, so the pay button's color follows what they
        // hold.
        isCheck(et_deliver_address);
        isCheck(tv_telphone);
        isCheck(tv_receiving_address);
        isCheck(et_require);
    }

    /**
     * Each branch matches a substring of the request URL. The ifs are independent, so only
     * matching branches run. Apart from the service-type branch, a reply whose "code" is not "1"
     * changes nothing here.
     */
    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        // This branch parses the raw jsonStr with Gson instead of using the data map.
        if (requestUrl.contains("ServiceType/serviceTypeList")) {
            Gson gson = new Gson();
            serviceTypeList = gson.fromJson(jsonStr, ServiceTypeList.class);
            if (serviceTypeList.getCode().equals("1")) {
                // The surcharge notice is shown only when is_multiple is not "0". Its text holds
                // the reason and the added amount.
                tv_multiple.setVisibility(serviceTypeList.getData().getIs_multiple().equals("0") ? View.GONE : View.VISIBLE);
                tv_multiple.setText(serviceTypeList.getData().getMultiple_reason() + "，配送费上调" + serviceTypeList.getData().getMultiple() + "元");
                // The first type is preselected so keyword and service_type_id are set as soon as
                // the list loads. This reads get(0), so the list must hold at least one type.
                keyword = serviceTypeList.getData().getList().get(0).getType_name();
                service_type_id = serviceTypeList.getData().getList().get(0).getService_type_id();
                typeAdapter = new TypeAdapter(this, serviceTypeList.getData().getList());
                rv_choice_goods.setAdapter(typeAdapter);
                typeAdapter.SetChoiceListener(new TypeAdapter.OnChoiceListener() {
                    @Override
                    public void onItemClick(int pos) {
                        service_type_id = serviceTypeList.getData().getList().get(pos).getService_type_id();
                        keyword = serviceTypeList.getData().getList().get(pos).getType_name();
                    }
                });
            }
        }
        if (requestUrl.contains("Order/deliveryCost") && data.get("code").equals("1")) {
            // The reply's "data" value is itself key-value JSON. It is parsed into a new map that
            // replaces data for the reads below.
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
            // After the cost is shown, the button is colored with the same seven-field test
            // isCheck uses. A cost reply can therefore enable the red button without any text
            // edit.
            tv_cost.setText(cost + "元");
            if (!TextUtils.isEmpty(service_type_id)
                    && !TextUtils.isEmpty(tv_claim_time.getText())
                    && !TextUtils.isEmpty(et_deliver_address.getText())
                    && !TextUtils.isEmpty(tv_telphone.getText())
                    && !TextUtils.isEmpty(cost)
                    && !TextUtils.isEmpty(tv_receiving_address.getText())
                    && !TextUtils.isEmpty(et_require.getText())) {
                tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
            } else {
                tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
            }
        }
        if (requestUrl.contains("Order/addOrder") && data.get("code").equals("1")) {
            // price is what the popup shows and what is paid. order_price keeps the unreduced
            // total so coupon choices do not stack.
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            pay_end_time = data.get("pay_end_time");
            price = data.get("order_price");
            order_price = price;
            order_id = data.get("order_id");
            // A new order starts with no coupon.
            cou_id = "";
            // The payment popup is anchored to tv_cost and opens only if no other popup is
            // showing.
            showPayPopup(tv_cost);
        }
        if (requestUrl.contains("Pay/getAlipayParam") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            // The server's pay_string is handed to the Alipay SDK wrapper. Only onComplete
            // continues, with a payment-result check; failure and processing are only logged.
            AliPay aliPay = new AliPay(data.get("pay_string"), new AliPayCallBack() {
                @Override
                public void onComplete() {
                    if (!order_id.equals(""))
                        Wallet.findPayResult(order_id, "2", BoughtAty.this);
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

        if (requestUrl.contains("Pay/getWXParam") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            // The signed WeChat parameters from the reply go to GetPrepayIdTask in this order. The
            // last argument is passed as an empty string.
            GetPrepayIdTask wxPay = new GetPrepayIdTask(BoughtAty.this, data.get("sign"), data.get("appid"), data.get("nonce_str"), data.get("package"), data.get("time_stamp"), data.get("prepay_id"), data.get("mch_id"), "");
            wxPay.execute();
        }

        if (requestUrl.contains("Pay/findPayResult") && data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            // Status "0" shows a failure toast and keeps the screen. Status "1" opens
            // DownOrderSuccess and closes this screen. Any other status does nothing.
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
        if (requestUrl.contains("Order/balancePay") && data.get("code").equals("1")) {
            // A successful balance payment is confirmed the same way as the other methods, by
            // asking for the payment result.
            Wallet.findPayResult(order_id, "2", this);
            showProgressDialog();
        }
    }

    /*
    选择支付方式
     */
    private void showPayPopup(View view) {
        // A new popup is built only when none is showing. Its content is wired in getChildView
        // through setViewOnclickListener(this, 0).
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

    /*
    附近的地点
     */
    private void showNearby(View view) {
        // Same guard as showPayPopup. Opening rebuilds the view, so getChildView restarts the
        // search from page 0.
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_nearby)
                    .setBackGroundLevel(0.7f)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(this, 0)
                    .create();
            commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 8888 is the contact picker. 1 is shared by ConfirmationPayAty and
        // CouponAty, and their result codes tell them apart (18 coupon, 19 confirmation). 2 is the
        // receiving address and 3 is the purchase address.
        switch (requestCode) {
            case 8888:
                if (data != null) {
                    String[] contacts = ToolKit.getContactString(BoughtAty.this, data.getData());
                    // Spaces are removed from the second contact string before it fills the phone
                    // field.
                    contacts[1] = contacts[1].replace(" ", "");
                    tv_telphone.setText(contacts[1]);
                    break;
                }
                // Without data, the method returns here and skips the super call at the end.
                return;
            case 1:
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            et_deliver_address.setText(data.getStringExtra("choice_address"));
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            // Delivery cost needs both ends, so it is requested only once
                            // receiving coordinates already exist.
                            if (!receiving_lng.equals("") && !receiving_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "1", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择收货地址，以计算配送费用！");
                            }
                        }
                        break;
                    case 18:
                        if (data != null) {
                            cou_id = data.getStringExtra("cou_id");
                            tv_cou.setText(data.getStringExtra("money") + "元红包");
                            // The coupon is taken off the order's total. Example: order price 20,
                            // first coupon 5 gives 15. Picking a 3 coupon next gives 17, which
                            // equals 20 - 3. If the result is zero or below, price becomes "0.00".
                            price = (Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"))) > 0 ? (Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"))) + "" : "0.00";
                            tv_total_price.setText("实付 : ¥" + Double.valueOf(price));
                        }
                        break;
                    case 19:
                        // Payment starts only when ConfirmationPayAty returns is_pay "1".
                        if (data != null && data.getStringExtra("is_pay").equals("1")) {
                            // For a positive price, the checked box decides the request. The
                            // listeners keep at most one box checked, and with none checked
                            // nothing is sent. A price of zero (coupon at least the total) always
                            // goes to balancePay; for example, total 20 with coupon 25 gives
                            // "0.00".
                            if (Double.valueOf(price) > 0) {
                                if (cb_wechat.isChecked()) {
                                    Wallet.getWXParam(order_id, 2 + "", cou_id, this);
                                    showProgressDialog();
                                }
                                if (cb_aipay.isChecked()) {
                                    Wallet.getAlipayParam(order_id, 2 + "", cou_id, this);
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
            case 2:
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            // The shown text joins two extras with no space. receiving_address
                            // joins three with spaces and is what the order sends.
                            tv_receiving_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            receiving_address = (data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address"));
                            receiving_lng = data.getStringExtra("lng");
                            receiving_lat = data.getStringExtra("lat");
                            // The chosen receiving address is also saved to the member's address
                            // history.
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"), receiving_lng, receiving_lat, data.getStringExtra("et_address"), this);
                            // A non-empty mobile from the address screen replaces the phone
                            // already entered.
                            if (!data.getStringExtra("mobile").equals("")) {
                                tv_telphone.setText(data.getStringExtra("mobile"));
                            }

                            if (!address_lng.equals("") && !address_lat.equals("")) {
                                Order.deliveryCost(getCityID(), "1", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择取货地址，以计算配送费用！");
                            }
                        }
                        break;

                }
                break;
            case 3:
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            // Sets the pickup point the same way case 2 sets the receiving point,
                            // and saves it to history.
                            et_deliver_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            address_address = (data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address"));
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"), address_lng, address_lat, data.getStringExtra("et_address"), BoughtAty.this);
                            if (!receiving_lng.equals("") && !receiving_lng.equals("")) {
                                Order.deliveryCost(getCityID(), "1", address_lng, address_lat, receiving_lng, receiving_lat, this);
                                showProgressDialog();
                            } else {
                                showToast("请选择取货地址，以计算配送费用！");
                            }
                        }
                        break;

                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 matches the READ_CONTACTS check in initialized. Only a grant
                // opens the contact picker.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ToolKit.getPhoneContacts(BoughtAty.this, 8888);
                } else {
                    showToast("未获得查看联系人权限，此功能不可用，请打开权限");
                }
                break;
        }
    }

    /**
     * Views of the payment popup. They are found in getChildView and read by onActivityResult, so
     * they stay null until that popup has been built.
     */
    private TextView tv_cou;
    private TextView tv_total_price;
    private CheckBox cb_wechat, cb_aipay, cb_yue;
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
                // pay_end_time and DateUtils.getTime() are subtracted as the same unit, and the
                // difference is multiplied by 1000 for CountdownView's milliseconds. For example,
                // 1000 and 700 give 300000.
                cv_time.start((Long.parseLong(pay_end_time) - DateUtils.getTime()) * 1000);
                tv_price.setText("¥" + price);
                tv_total_price.setText("实付 : ¥" + price);
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("price", "¥" + price);
                        // The confirmation screen reports back with request code 1 and result code
                        // 19, which triggers the payment request.
                        startActivityForResult(ConfirmationPayAty.class, bundle, 1);
                    }
                });
                // The three boxes act as one choice: checking one unchecks the other two. A
                // setChecked call to the state a box already has does not fire its listener again.
                cb_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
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
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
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
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            cb_wechat.setChecked(false);
                            cb_aipay.setChecked(false);
                            cb_yue.setChecked(true);
                        } else {
                            cb_yue.setChecked(false);
                        }

                    }
                });
                // The coupon list opens with type "1". Its result code 18 sets cou_id and the
                // reduced price.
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
            // Each time the popup opens, the list is cleared, p is reset to 0 and a new PoiSearch
            // replaces the earlier one, destroyed, so results from an earlier keyword are not
            // mixed in.
            case R.layout.pop_nearby:
                tv_null = view.findViewById(R.id.tv_null);
                RecyclerView rv_rearny = view.findViewById(R.id.rv_rearny);
                rv_rearny.setAdapter(adapter);
                dataBeanList.clear();
                adapter.notifyDataSetChanged();
                if (mPoiSearch != null) mPoiSearch.destroy();
                mPoiSearch = PoiSearch.newInstance();
                p = 0;
                more = false;
                mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
                // First page (p = 0) of up to 20 places matching keyword within distance of the
                // bundle's point, nearest first.
                mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).sortType(PoiSortType.distance_from_near_to_far).pageCapacity(20)
                        .location(new LatLng(Float.valueOf(mBundle.getString("lat")), Float.valueOf(mBundle.getString("lng")))).radius(distance).pageNum(p));

                rv_rearny.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                // The scroll listener is set on each popup build and replaces the earlier one on
                // this new RecyclerView.
                rv_rearny.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // An onScrolled call that finds the list at the bottom, once the last page
                        // has come back and more places remain, increments p and requests the
                        // next page. Results are appended by poiListener.
                        if (more && isSlideToBottom(recyclerView)) {
                            more = false;
                            p++;
                            showProgressDialog();
                            mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).sortType(PoiSortType.distance_from_near_to_far).pageCapacity(20)
                                    .location(new LatLng(Float.valueOf(mBundle.getString("lat")), Float.valueOf(mBundle.getString("lng")))).radius(distance).pageNum(p));
                        }
                    }
                });
                break;
        }
    }

    /**
     * Appends every place of a returned page as an AddressList.DataBean with an empty first field,
     * its phone, address, name twice, longitude, latitude and distance from the bundle's point.
     * more is then true while fewer places are held than the search reports. For example, 20 of 45
     * after page 0 leaves more true, and 45 of 45 after page 2 makes it false.
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Closes the dialog shown before a next-page request.
            removeProgressDialog();
            List<PoiInfo> poiInfos = poiResult.getAllPoi();
            // When a page has no places, the list gets nothing. tv_null is then shown if the list
            // is still empty.
            if (poiInfos != null) {
                for (int i = 0; i < poiInfos.size(); i++) {
                    dataBeanList.add(new AddressList.DataBean("", poiInfos.get(i).phoneNum, poiInfos.get(i).address, poiInfos.get(i).name, poiInfos.get(i).name,
                            poiInfos.get(i).location.longitude + "", poiInfos.get(i).location.latitude + "", Distance.getLatLngDistance(new LatLng(Float.valueOf(mBundle.getString("lat")), Float.valueOf(mBundle.getString("lng"))),poiInfos.get(i).location)));
                }

            }
            more = dataBeanList.size() < poiResult.getTotalPoiNum();
            if (dataBeanList.size() == 0) {
                tv_null.setVisibility(View.VISIBLE);
            }else {
                tv_null.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * The watcher only recolors the pay button, using seven checks. It does not block ordering:
     * the tv_pay click repeats the checks with receiving_address in place of the shown receiving
     * text.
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
                if (!TextUtils.isEmpty(service_type_id)
                        && !TextUtils.isEmpty(tv_claim_time.getText())
                        && !TextUtils.isEmpty(et_deliver_address.getText())
                        && !TextUtils.isEmpty(tv_telphone.getText())
                        && !TextUtils.isEmpty(cost)
                        && !TextUtils.isEmpty(tv_receiving_address.getText())
                        && !TextUtils.isEmpty(et_require.getText())) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                }
            }
        });
    }

    @Override
    @OnClick({R.id.et_deliver_address, R.id.tv_choice_addrsss, R.id.et_receiving_address, R.id.price_detail, R.id.tv_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_deliver_address:
                // Without a loaded service type, the purchase-address screen is not opened.
                if (keyword.equals("")) {
                    showToast("请选择服务类型！");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "选择购买地址");
                    startActivityForResult(ChoiceAddressAty.class, bundle, 3);
                }
                break;
            case R.id.tv_choice_addrsss://收货地址
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 2);
                break;
            case R.id.et_receiving_address://收货地址
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle1, 2);
                break;
            case R.id.price_detail:
                // multiple is set only by a deliveryCost reply, so the price detail opens only
                // after a cost has been computed.
                if (!TextUtils.isEmpty(multiple)) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("cost", cost);
                    bundle2.putString("multiple", multiple);
                    bundle2.putString("delivery_kilometre", delivery_kilometre);
                    bundle2.putString("delivery_cost", delivery_cost);
                    bundle2.putString("kilometre_cost", kilometre_cost);
                    bundle2.putString("kilometre", kilometre);
                    bundle2.putString("start_lat", start_lat);
                    bundle2.putString("start_lng", start_lng);
                    bundle2.putString("end_lat", end_lat);
                    bundle2.putString("end_lng", end_lng);
                    startActivity(PriceDetailAty.class, bundle2);
                }
                break;
            case R.id.tv_pay://下订单
                // Ordering needs a type, a time label, pickup text, a phone, a cost, the full
                // receiving_address and requirements. receiving_address is set only by the
                // receiving-address screen.
                if (TextUtils.isEmpty(service_type_id)
                        || TextUtils.isEmpty(tv_claim_time.getText())
                        || TextUtils.isEmpty(et_deliver_address.getText())
                        || TextUtils.isEmpty(tv_telphone.getText())
                        || TextUtils.isEmpty(cost)
                        || TextUtils.isEmpty(receiving_address)
                        || TextUtils.isEmpty(et_require.getText())) {
                    showToast("请补全信息！");
                } else {
                    // The cooler-box checkbox is read only here, at order time.
                    is_cooler_box = cb_heat.isChecked() ? "1" : "0";
                    // deal_time is "0" for immediate pickup or the timestamp parsed from the time
                    // label. Three further arguments are passed as empty strings.
                    Order.addOrder("1", getCityID(), service_type_id, et_require.getText().toString(), is_know_price,
                            et_goods_price.getText().toString(), deal_time, address_lng, address_lat, address_address,
                            tv_telphone.getText().toString(), receiving_lng, receiving_lat, receiving_address, is_cooler_box, "", cost, "", "", BoughtAty.this);
                    showProgressDialog();
                }
                break;

        }
    }

    /**
     * Lists nearby places. Tapping a row makes it the pickup point, and checking its distance box
     * saves it as a member address.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<AddressList.DataBean> list;


        public MyAdapter(List<AddressList.DataBean> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated without a parent, so no parent layout params apply.
            View view = View.inflate(parent.getContext(), R.layout.item_address_list, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.tv_s_name.setText(list.get(position).getDetail_address());
            holder.tv_s_address.setText(list.get(position).getSimple_address());
            holder.cb_distance.setText(list.get(position).getDistance());
            // The tapped place becomes the pickup text, point and history entry. Delivery cost is
            // requested when receiving coordinates exist, and the popup is dismissed either way.
            holder.rel_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et_deliver_address.setText(list.get(position).getDetail_address());
                    address_address = ((list.get(position).getDetail_address()) + " " + (list.get(position).getSimple_address()));
                    Member.g().addHistoryAddress(list.get(position).getSimple_address(), list.get(position).getDetail_address(), list.get(position).getLng(), list.get(position).getLat(), list.get(position).getDetail_address(), BoughtAty.this);

                    address_lng = list.get(position).getLng();

                    address_lat = list.get(position).getLat();
                    if (!receiving_lng.equals("") && !receiving_lng.equals("")) {
                        Order.deliveryCost(getCityID(), "1", address_lng, address_lat, receiving_lng, receiving_lat, BoughtAty.this);
                        showProgressDialog();
                    } else {
                        showToast("请选择取货地址，以计算配送费用！");
                    }
                    commonPopupWindow.dismiss();
                }
            });
            // Each bind sets a new listener. Only a change to checked calls Member.addAddress;
            // unchecking sends nothing.
            holder.cb_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Member.g().addAddress(list.get(position).getSimple_address(), (list.get(position).getDetail_address()), list.get(position).getLng(), list.get(position).getLat(), list.get(position).getMobile(), list.get(position).getHouse_number(), BoughtAty.this);
                        showProgressDialog();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        //自定义的ViewHolder，持有每个Item的的所有界面元素
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_s_name;
            private TextView tv_s_address;
            private CheckBox cb_distance;
            private RelativeLayout rel_choice;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_s_name = itemView.findViewById(R.id.tv_s_name);
                tv_s_address = itemView.findViewById(R.id.tv_s_address);
                cb_distance = itemView.findViewById(R.id.cb_distance);
                rel_choice = itemView.findViewById(R.id.rel_choice);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes initialized's receiver registration and releases the last POI search.
        super.onDestroy();
        unregisterReceiver(myReceiver);
        if (mPoiSearch != null) mPoiSearch.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and asks for confirmation. Only the positive button finishes the
        // screen, while cancel keeps it open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定返回到主界面？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
