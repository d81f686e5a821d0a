/*
 * Builds and pays for a delivery order in which a courier buys food at a chosen shop and brings it
 * to a receiving address. The shop comes from NearbyAty (request 3) or from a row of the nearby
 * popup, and the receiving address comes from ChoiceAddressAty (request 2). Once both coordinate
 * pairs are set, Order.deliveryCost is sent, and its reply fills cost, which the pay button needs
 * before Order.addOrders can be sent. Every server reply comes back through onComplete, matched by
 * a URL substring. The addOrder reply opens a pay popup, confirmation returns as request 1 with
 * result 19, and each payment path ends in Wallet.findPayResult.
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
import com.bumptech.glide.Glide;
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
import com.alsavo.usend.http.Index;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Order;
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
 * 任意吃
 */
public class AtWillEatAty extends BaseAty implements CommonPopupWindow.ViewInterface {

    /**
     * Routes the injected click targets. Shop choices go out with request code 3 and the keyword
     * 美食, and address choices go out with request code 2, so onActivityResult can tell the replies
     * apart.
     */
    @Override
    @OnClick({R.id.tv_shop_name, R.id.et_deliver_address, R.id.tv_choice_addrsss,
            R.id.et_receiving_address, R.id.price_detail, R.id.tv_pay})
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.tv_shop_name:
                bundle = new Bundle();
                bundle.putString("keyword", "美食");
                startActivityForResult(NearbyAty.class, bundle, 3);
                break;
            case R.id.et_deliver_address:
                bundle = new Bundle();
                bundle.putString("keyword", "美食");
                startActivityForResult(NearbyAty.class, bundle, 3);
                break;
            case R.id.tv_choice_addrsss:
                bundle = new Bundle();
                bundle.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 2);
                break;
            case R.id.et_receiving_address:
                bundle = new Bundle();
                bundle.putString("title", "选择收货地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 2);
                break;
            // multiple is only filled by a successful Order/deliveryCost reply, so the price
            // breakdown opens only after a fee has been computed; all of the fee figures from that
            // reply are passed along as strings.
            case R.id.price_detail:
                if (!TextUtils.isEmpty(multiple)) {
                    bundle = new Bundle();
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
                // The same seven-field test is used in isCheck and in the deliveryCost reply to
                // colour this button. cost is empty until a fee reply arrives, so an order can't
                // be placed before the delivery fee is known.
                if (!TextUtils.isEmpty(tv_claim_time.getText()) && !TextUtils.isEmpty(et_deliver_address.getText())
                        && !TextUtils.isEmpty(tv_telphone.getText())
                        && !TextUtils.isEmpty(cost) && !TextUtils.isEmpty(tv_receiving_address.getText())
                        && !TextUtils.isEmpty(et_require.getText()) && !TextUtils.isEmpty(tv_shop_name.getText())) {
                    // The two checkboxes are sent as the strings "1" and "0", not as booleans.
                    is_cooler_box = cb_heat.isChecked() ? "1" : "0";
                    is_mian = cb_mian.isChecked() ? "1" : "0";

                    // The literal "5" and the two empty strings are passed as they stand.
                    // deal_time is "0" for immediate pickup or a stamp from the picker. The goods
                    // price text is sent even when the price-unknown box hides that field. The
                    // reply is matched in onComplete by "Order/addOrder".
                    Order.addOrders("5", getCityID(), service_type_id, et_require.getText().toString(),
                            is_know_price, et_goods_price.getText().toString(), deal_time, address_lng, address_lat,
                            et_deliver_address.getText().toString(), tv_telphone.getText().toString(), receiving_lng,
                            receiving_lat, receiving_address, is_cooler_box, is_mian, cost, "",
                            "", tv_shop_name.getText().toString(), this);
                    showProgressDialog();


                } else {
                    showToast("请补全信息！");
                }
                break;

        }
    }

    @Override
    protected int getLayoutResId() {
        // Supplies the layout that BaseAty inflates. The @ViewInject fields below are bound from
        // it.
        return R.layout.aty_at_will_eat;
    }

    /**
     * Bound in getChildView when the pay popup is built. Coupon result 18 writes the chosen amount
     * here.
     */
    private TextView tv_cou;
    /**
     * Launch extras. Their "lat" and "lng" strings are the centre of every nearby POI search and
     * of the distance shown on each row.
     */
    private Bundle mBundle;
    /**
     * cb_wechat, cb_aipay and cb_yue come from the pay popup's layout. They are null until that
     * popup has been built, and case 19 of onActivityResult reads them.
     */
    private CheckBox cb_wechat;
    private CheckBox cb_aipay;
    private CheckBox cb_yue;
    @ViewInject(R.id.tv_goods_price)
    private TextView tv_goods_price;
    @ViewInject(R.id.cb_heat)
    private CheckBox cb_heat;
    @ViewInject(R.id.cb_mian)
    private CheckBox cb_mian;
    /**
     * Injected from R.id.et_telphone, the same id as et_telphone below. The pay checks and the
     * contact picker use this name, and requestData watches the other.
     */
    @ViewInject(R.id.et_telphone)
    private EditText tv_telphone;
    /**
     * Set from the addOrder reply. Every payment request and findPayResult query uses it.
     */
    private String order_id;
    /**
     * Amount due shown in the pay popup. It starts as the order total and is lowered by a coupon.
     */
    private String price;
    /**
     * Keyword for the nearby POI search. It becomes the first service type's name when a
     * serviceTypeList reply arrives, and it changes with each type tapped.
     */
    private String keyword = "";
    private String service_type_id = "";
    /**
     * "1" while the price field is shown, and "0" when cb_goods_price marks the price as unknown.
     */
    private String is_know_price = "1";
    /**
     * "0" stands for immediate pickup. Otherwise it holds the value dateToStamp returned for the
     * chosen time, or "" after a failed parse.
     */
    private String deal_time = "0";

    @Override
    protected void initialized() {
        // The adapter must exist before the nearby popup is built, because getChildView attaches
        // it and the POI listener notifies it.
        adapter = new MyAdapter(dataBeanList);
        mBundle = getIntent().getExtras();
        // The receiver is registered for the "wx_pay" action and unregistered in onDestroy. Its
        // callback ignores the message text and queries the payment result of the current
        // order_id.
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wx_pay");
        registerReceiver(myReceiver, intentFilter);
        myReceiver.setMessage(new MyReceiver.Message() {
            @Override
            public void getMsg(String msg) {
                Wallet.findPayResult(order_id, "2", AtWillEatAty.this);

            }
        });

        tv_title.setText("任意吃");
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

        // The picker must be built here, because the time row's click handler just below calls
        // pvOptions.show().
        initPickerView();

        im_choose_const.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission already held, the contacts picker opens at once with request
                // code 8888. Otherwise the grant result arrives under request code 1, and
                // onRequestPermissionsResult opens it then.
                if (MyPermission.getIinstance().check(AtWillEatAty.this, 1, Manifest.permission.READ_CONTACTS)) {
                    ToolKit.getPhoneContacts(AtWillEatAty.this, 8888);
                }
            }
        });

        layout_choose_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvOptions.show();
            }
        });

        cb_goods_price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box means the buyer doesn't know the goods price. It swaps the
                // editable price field for the fixed tv_goods_price text.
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
                Bundle bundle = new Bundle();
                bundle.putString("keyword", "美食");
                startActivityForResult(NearbyAty.class, bundle, 3);
            }
        });

        // This uses request code 3, so its result goes through the shop branch of
        // onActivityResult. That branch needs result code 17 and the extras "addresss", "address",
        // "lng" and "lat".
        tv_longuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "选择购买地址");
                startActivityForResult(ChoiceAddressAty.class, bundle, 3);
            }
        });

    }

    private OptionsPickerView pvOptions;
    /**
     * The three picker columns. An index passed to onOptionsSelect selects the matching entry of
     * each list.
     */
    ArrayList day;
    ArrayList hours;
    ArrayList minutes;

    /**
     * Fills three independent columns for day, hour and minute. Index 0 of day and hours is blank,
     * and index 0 of minutes is 立即购买, which means pick up now. Example: 明天, 9时 and 02分 set the
     * label to DateUtils.addDay(1) + "9时02分", and dateToStamp turns that label into deal_time.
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

        minutes.add("立即购买");
        minutes.add("01分");
        minutes.add("02分");
        minutes.add("03分");
        minutes.add("04分");
        minutes.add("05分");

        //三级选择：日、时、分
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                // The minute column alone decides immediate pickup: index 0 wins whatever day and
                // hour are chosen.
                if (minutes.get(options3).equals("立即购买")) {
                    tv_claim_time.setText("立即取货");
                    deal_time = "0";
                } else {

                    // If the blank day entry (index 0) is selected, the label is not updated, and
                    // the parse below reads the old label. If that label is 立即取货, or the hour
                    // is blank, the ParseException clears the label and deal_time, so the order
                    // waits for a whole time.
                    if (day.get(options1).equals("今天")) {
                        tv_claim_time
                                .setText(DateUtils.addDay(0)
                                        + hours.get(option2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("明天")) {
                        tv_claim_time
                                .setText(DateUtils.addDay(1)
                                        + hours.get(option2).toString() + minutes.get(options3).toString());
                    } else if (day.get(options1).equals("后天")) {
                        tv_claim_time
                                .setText(DateUtils.addDay(2)
                                        + hours.get(option2).toString() + minutes.get(options3).toString());
                    }
                    try {
                        // The stamp is parsed back from the label text, so the label must stay in
                        // a form DateUtils.dateToStamp accepts.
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

        // Non-linked columns, so each column's choices don't depend on the others.
        pvOptions.setNPicker(day, hours, minutes);
    }

    @ViewInject(R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(R.id.layout_choose_time)
    private LinearLayout layout_choose_time;
    @ViewInject(R.id.tv_claim_time)
    private TextView tv_claim_time;
    @ViewInject(R.id.et_deliver_address)
    private EditText et_deliver_address;
    @ViewInject(R.id.et_goods_price)
    private EditText et_goods_price;
    @ViewInject(R.id.cb_goods_price)
    private CheckBox cb_goods_price;
    @ViewInject(R.id.et_require)
    private EditText et_require;
    @ViewInject(R.id.et_telphone)
    private EditText et_telphone;
    @ViewInject(R.id.im_choose_const)
    private ImageView im_choose_const;
    @ViewInject(R.id.img_banner)
    private ImageView img_banner;
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    @ViewInject(R.id.tv_nearby)
    private TextView tv_nearby;
    @ViewInject(R.id.tv_shop_name)
    private TextView tv_shop_name;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rv_choice_goods)
    private RecyclerView rv_choice_goods;

    @Override
    protected void requestData() {
        // The city's page data (surcharge notice and banner) is requested first, and its reply is
        // handled under "eatAnything" in onComplete.
        Index.eatAnything(getCityID(), this);
        showProgressDialog();
        // Four columns for the service types that the serviceTypeList reply loads.
        rv_choice_goods.setLayoutManager(new GridLayoutManager(this, 4));

        // Only these four edits are watched. The claim time and shop name don't trigger a recheck
        // of the pay button by themselves, though a fee reply also rechecks it.
        isCheck(et_deliver_address);
        isCheck(et_telphone);
        isCheck(tv_receiving_address);
        isCheck(et_require);
    }

    /**
     * Shared by MyAdapter and poiListener. Search pages are appended to it, and it is cleared each
     * time the nearby popup opens.
     */
    List<AddressList.DataBean> dataBeanList = new ArrayList<>();

    /**
     * Rows of the nearby popup. Tapping a row makes it the pickup point, and ticking its checkbox
     * saves it through Member.addAddress.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<AddressList.DataBean> list;

        public MyAdapter(List<AddressList.DataBean> list) {
            this.list = list;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Inflated with no parent, so the row's own layout parameters aren't applied from the
            // XML root.
            View view = View.inflate(viewGroup.getContext(), R.layout.item_address_list, null);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            holder.tv_s_name.setText(list.get(position).getDetail_address());
            holder.tv_s_address.setText(list.get(position).getSimple_address());
            // The distance text is shown as the checkbox label.
            holder.cb_distance.setText(list.get(position).getDistance());
            holder.rel_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field shows the simple address, while the history entry stores the
                    // simple and detailed forms with the coordinates.
                    et_deliver_address.setText(list.get(position).getSimple_address());
                    Member.g().addHistoryAddress(list.get(position).getSimple_address(), list.get(position).
                                    getDetail_address(), list.get(position).getLng(), list.get(position).getLat(),
                            list.get(position).getDetail_address(), AtWillEatAty.this);
                    address_lng = list.get(position).getLng();
                    address_lat = list.get(position).getLat();
                    // While receiving_lng is still empty, only a toast shows and no fee is
                    // requested. Otherwise the fee request uses the new pickup coordinates.
                    if (receiving_lng.equals("") || receiving_lng.equals("")) {
                        showToast("请选择取货地址，以计算配送费用！");
                    } else {

                        Order.deliveryCost(getCityID(), "1", address_lng,
                                address_lat, receiving_lng, receiving_lat, AtWillEatAty.this);
                        showProgressDialog();

                    }
                    // The popup closes after a tap whether or not a fee was requested.
                    commonPopupWindow.dismiss();
                }
            });

            // Each bind replaces the listener, so the position captured is the row's current one.
            holder.cb_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Member.g().addAddress(list.get(position).getSimple_address(),
                                list.get(position).getDetail_address(), list.get(position).getLng(),
                                list.get(position).getLat(), list.get(position).getMobile(),
                                list.get(position).getHouse_number(), AtWillEatAty.this);
                        showProgressDialog();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_s_name;
            private TextView tv_s_address;
            private CheckBox cb_distance;
            private RelativeLayout rel_choice;

            /**
             * Looks up the four row views once, when the holder is created. Binding then only sets
             * text and listeners on these cached views.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                tv_s_name = itemView.findViewById(R.id.tv_s_name);
                tv_s_address = itemView.findViewById(R.id.tv_s_address);
                cb_distance = itemView.findViewById(R.id.cb_distance);
                rel_choice = itemView.findViewById(R.id.rel_choice);
            }
        }

    }

    private MyReceiver myReceiver;
    private TypeAdapter typeAdapter;
    private ServiceTypeList serviceTypeList;

    @Override
    public void onComplete(String url, String result, String message, Map<String, String> data) {
        // The base class handles the reply first. Each block below tests its own URL substring
        // with a plain if, and the payload maps are re-read from the nested "data" string.
        super.onComplete(url, result, message, data);
        if (url.contains("ServiceType/serviceTypeList")) {
            Gson gson = new Gson();
            // This reply is parsed with Gson from the raw result, unlike the other replies, which
            // use the data map. On code "1" the first type becomes the default service and
            // keyword.
            serviceTypeList = gson.fromJson(result, ServiceTypeList.class);
            if (serviceTypeList.getCode().equals("1")) {
                tv_multiple.setVisibility(serviceTypeList.getData().getIs_multiple().equals("0") ? View.GONE : View.VISIBLE);
                tv_multiple.setText(serviceTypeList.getData().getMultiple_reason() + "，配送费上调" +
                        serviceTypeList.getData().getMultiple() + "元");
                keyword = serviceTypeList.getData().getList().get(0).getType_name();
                service_type_id = serviceTypeList.getData().getList().get(0).getService_type_id();
                typeAdapter = new TypeAdapter(this, serviceTypeList.getData().getList());
                rv_choice_goods.setAdapter(typeAdapter);
                typeAdapter.SetChoiceListener(new TypeAdapter.OnChoiceListener() {
                    @Override
                    public void onItemClick(int position) {
                        service_type_id = serviceTypeList.getData().getList().get(position).getService_type_id();
                        keyword = serviceTypeList.getData().getList().get(position).getType_name();
                    }
                });
            }
        }

        // Shows the surcharge notice only when is_multiple isn't "0". Example: multiple_reason R
        // and multiple 2 give "R，配送费上调2元". The banner image is loaded with Glide.
        if (url.contains("eatAnything")) {
            if (data.get("code").equals("1")) {
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                tv_multiple.setVisibility(data.get("is_multiple").equals("0") ? View.GONE : View.VISIBLE);
                tv_multiple.setText(data.get("multiple_reason") + "，配送费上调" +
                        data.get("multiple") + "元");
                Glide.with(this).load(data.get("banner_url")).into(img_banner);
            }
        }

        // Keeps every fee figure for PriceDetailAty and cost for the order, shows cost in yuan,
        // and then recolours the pay button with the shared seven-field test.
        if (url.contains("Order/deliveryCost")) {
            if (data.get("code").equals("1")) {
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

                if (!TextUtils.isEmpty(tv_claim_time.getText()) && !TextUtils.isEmpty(et_deliver_address.getText())
                        && !TextUtils.isEmpty(tv_telphone.getText())
                        && !TextUtils.isEmpty(cost) && !TextUtils.isEmpty(tv_receiving_address.getText())
                        && !TextUtils.isEmpty(et_require.getText()) && !TextUtils.isEmpty(tv_shop_name.getText())) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                }
            }
        }

        // order_price keeps the server total so coupon changes are always taken from it. price
        // starts equal to it and then becomes the amount due.
        if (url.contains("Order/addOrder")) {
            if (data.get("code").equals("1")) {
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                pay_end_time = data.get("pay_end_time");
                price = data.get("order_price");
                order_price = price;
                order_id = data.get("order_id");
                // A new order starts with no coupon.
                cou_id = "";
                showPayPopup(tv_cost);
            }
        }
        // The signed pay_string goes to AliPay. Only onComplete leads on to a server query;
        // failure and processing are just logged.
        if (url.contains("Pay/getAlipayParam")) {
            if (data.get("code").equals("1")) {
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                AliPay aliPay = new AliPay(data.get("pay_string"), new AliPayCallBack() {
                    @Override
                    public void onComplete() {
                        // The result is queried after Alipay finishes, for the order just placed.
                        if (!order_id.equals("")) {
                            Wallet.findPayResult(order_id, "2", AtWillEatAty.this);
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
        // The WeChat parameters go to GetPrepayIdTask. Its outcome returns through the "wx_pay"
        // broadcast registered in initialized, not through this method.
        if (url.contains("Pay/getWXParam")) {
            if (data.get("code").equals("1")) {
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                GetPrepayIdTask wxPay = new GetPrepayIdTask(AtWillEatAty.this, data.get("sign"), data.get("appid"),
                        data.get("nonce_str"), data.get("package"), data.get("time_stamp"),
                        data.get("prepay_id"), data.get("mch_id"), "");
                wxPay.execute();
            }
        }

        if (url.contains("Pay/findPayResult")) {
            if (data.get("code").equals("1")) {
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                // Only status "0" and status "1" are handled. Success opens DownOrderSuccess and
                // finishes, and any other status does nothing.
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
        }

        // A successful balance payment is confirmed by the same result query that the other two
        // methods use.
        if (url.contains("Order/balancePay")) {
            if (data.get("code").equals("1")) {
                Wallet.findPayResult(order_id, "2", this);
                showProgressDialog();
            }
        }
    }

    /**
     * One popup slot shared by the pay popup and the nearby list, so only one of them can be shown
     * at a time.
     */
    private CommonPopupWindow commonPopupWindow;
    private TextView tv_null;
    //收货地址
    private String receiving_address = "";
    //支付完成的截止时间
    private String pay_end_time = "";
    //配送费上调金额
    private String multiple = "";
    /**
     * address_lng and address_lat are the pickup (shop) point, and receiving_lat and receiving_lng
     * are the delivery point. The fee is requested only when both pairs are set.
     */
    private String address_lng = "";
    private String address_lat = "";
    //配送里程
    private String delivery_kilometre = "";
    //配送费用
    private String delivery_cost = "";
    //里程费用
    private String kilometre_cost = "";
    private String receiving_lat = "";
    private String receiving_lng = "";
    /**
     * start_lat through end_lng are copied from the fee reply only to pass on to PriceDetailAty.
     */
    private String start_lat = "";
    private String start_lng = "";
    private String end_lat = "";
    private String end_lng = "";
    @ViewInject(R.id.et_receiving_address)
    private EditText tv_receiving_address;
    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_longuse)
    private TextView tv_longuse;
    /**
     * Search radius in metres for the nearby POI search.
     */
    private int distance = 3000;
    private String is_cooler_box = "";
    private String is_mian = "";


    /**
     * Empty until a successful fee reply. Placing an order checks that it isn't empty.
     */
    private String cost = "";

    /**
     * Returns early if a popup is already showing. Otherwise CommonPopupWindow calls getChildView
     * with R.layout.popup_pay_layout to bind the countdown, price and payment boxes.
     */
    private void showPayPopup(View view) {
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) {
            return;
        }
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popup_pay_layout)
                //设置背景颜色，0.0-1.0
                .setBackGroundLevel(0.7f)
                //设置大小
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                //设置进出动画
                .setAnimationStyle(R.style.popup_animbottom)
                //设置子View点击事件监听类
                .setViewOnclickListener(this, 0)
                .create();
        commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Builds the popup for R.layout.aty_nearby in the same way. getChildView then starts a new POI
     * search for it.
     */
    private void showNearby(View view) {
        if (commonPopupWindow != null && commonPopupWindow.isShowing()) {
            return;
        }
        commonPopupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.aty_nearby)
                //设置背景颜色，0.0-1.0
                .setBackGroundLevel(0.7f)
                //设置大小
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                //设置进出动画
                .setAnimationStyle(R.style.popup_animbottom)
                //设置子View点击事件监听类
                .setViewOnclickListener(this, 0)
                .create();
        commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Result code 17 brings back a place, 18 a coupon and 19 a payment confirmation. Request codes
     * tell the callers apart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //选择店铺返回的
            case 3:
                // The shop name comes from "addresss" and the street from "address". The distance
                // string is turned into metres: "1.5km" gives 1500.0 and "800m" gives 800.0. The
                // fee request itself still sends the raw coordinates.
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            tv_shop_name.setText(data.getStringExtra("addresss"));
                            et_deliver_address.setText(data.getStringExtra("address"));
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            String mDistance = "";
                            if (receiving_lng.equals("") || receiving_lng.equals("")) {
                                showToast("请选择取货地址，以计算配送费用！");
                            } else {
                                // Double.valueOf throws on text that isn't numeric, so both
                                // coordinate pairs must hold numbers by this point.
                                String distance = Distance.getLatLngDistance(new LatLng(Double.valueOf(address_lat), Double.valueOf(address_lng)),
                                        new LatLng(Double.valueOf(receiving_lat), Double.valueOf(receiving_lng)));
                                if (distance.contains("k")) {
                                    distance = distance.replace("km", "");
                                    mDistance = (Double.valueOf(distance) * 1000) + "";
                                } else {
                                    distance = distance.replace("m", "");
                                    mDistance = Double.valueOf(distance) + "";
                                }

                                Order.deliveryCost(getCityID(), "1", address_lng,
                                        address_lat, receiving_lng, receiving_lat, AtWillEatAty.this);
                                showProgressDialog();

                            }
                        }
                        break;
                }

                break;


            //选择收货地址返回的

            case 2:
                // The field shows "addresss" and "et_address" joined directly. receiving_address
                // joins those two and "address" with spaces, and it is sent with the order.
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            tv_receiving_address.setText(data.getStringExtra("addresss") + data.getStringExtra("et_address"));
                            receiving_address = data.getStringExtra("addresss") + " " + data.getStringExtra("et_address") + " " + data.getStringExtra("address");
                            receiving_lng = data.getStringExtra("lng");
                            receiving_lat = data.getStringExtra("lat");
                            Member.g().addHistoryAddress(data.getStringExtra("address"), data.getStringExtra("addresss"),
                                    receiving_lng, receiving_lat, data.getStringExtra("et_address"), AtWillEatAty.this);
                            if (!data.getStringExtra("mobile").equals(""))
                                tv_telphone.setText(data.getStringExtra("mobile"));
                            // A fee needs the pickup coordinates too, so choosing the receiving
                            // address first only shows a toast.
                            if (address_lng.equals("") || address_lat.equals("")) {
                                showToast("请选择取货地址，以计算配送费用！");
                            } else {
                                Order.deliveryCost(getCityID(), "1", address_lng,
                                        address_lat, receiving_lng, receiving_lat, AtWillEatAty.this);
                                showProgressDialog();
                            }

                        }
                        break;

                }

                break;


            //选择优惠券、确认支付返回的
            case 1:
                // ConfirmationPayAty and CouponAty both reply under request code 1, and result
                // code 17 here brings a pickup choice through the "choice_address" extra.
                switch (resultCode) {
                    case 17:
                        if (data != null) {
                            address_lng = data.getStringExtra("lng");
                            address_lat = data.getStringExtra("lat");
                            et_deliver_address.setText(data.getStringExtra("choice_address"));
                            if (receiving_lng.equals("") || receiving_lat.equals("")) {
                                showToast("请选择收货地址，以计算配送费用！");
                            } else {
                                Order.deliveryCost(getCityID(), "1", address_lng,
                                        address_lat, receiving_lng, receiving_lat, AtWillEatAty.this);
                                showProgressDialog();
                            }
                        }
                        break;

                    case 18:
                        if (data != null) {
                            cou_id = data.getStringExtra("cou_id");
                            tv_cou.setText(data.getStringExtra("money") + "元红包");
                            // Recomputes the amount due when a coupon is picked: the order's
                            // total less the new coupon, and the result never goes below zero.
                            // Example: order 20, first coupon 5 gives 15; switching to a 3 coupon
                            // gives 17.
                            price = Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"))
                                    > 0 ? Double.valueOf(order_price) - Double.valueOf(data.getStringExtra("money"))
                                    + "" : "0.00";
                            // The shown amount goes through Double.valueOf, so "0.00" appears as
                            // 0.0.
                            tv_total_price.setText("实付 : ¥" + Double.valueOf(price));
                        }
                        break;
                    //点击完成执行
                    case 19:
                        if (data != null) {
                            // Only is_pay "1" continues. With a positive amount, the checked box
                            // picks WeChat, Alipay or wallet; with none checked nothing is sent.
                            // Example: order 20 with a 25 coupon gives "0.00", so the wallet call
                            // runs whatever is ticked.
                            if (data.getStringExtra("is_pay").equals("1")) {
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

            // The second contact field is taken as the phone number with spaces removed, so "12
            // 34" becomes "1234". With no data the method returns without calling super.
            case 8888://读取手机联系人返回
                if (data != null) {
                    String[] contacts = ToolKit.getContactString(this, data.getData());
                    contacts[1] = contacts[1].replace(" ", "");
                    tv_telphone.setText(contacts[1]);
                    break;
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Request code 1 is the contacts permission asked for by the contact icon. A grant
                // opens the picker right away with request 8888.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意了
                    ToolKit.getPhoneContacts(this, 8888);
                } else {
                    showToast("未获得查看联系人权限，此功能不可用，请打开权限");
                }
                break;
        }
    }

    /**
     * Binds the views of whichever popup was built, chosen by its layout id.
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


                // Both times are taken as seconds, and the countdown gets milliseconds. Example:
                // pay_end_time 1000 and getTime() 940 give 60000, one minute.
                cv_time.start((Long.parseLong(pay_end_time) - DateUtils.getTime())
                        * 1000);
                tv_price.setText("¥" + price);
                tv_total_price.setText("实付 : ¥" + price);
                // Confirmation opens under request code 1, and its result 19 starts the payment.
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("price", "¥" + price);
                        startActivityForResult(ConfirmationPayAty.class, bundle, 1);
                    }
                });

                // Checking one method clears the other two. Clearing fires their listeners with
                // false, which only keep them cleared, so at most one box is ticked when case 19
                // reads them.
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

                // The coupon list opens with type "1" under request code 1, and the chosen coupon
                // comes back as result 18.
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

            case R.layout.aty_nearby:
                tv_null = view.findViewById(R.id.tv_null);
                RecyclerView rv_rearny = view.findViewById(R.id.rv_rearny);
                // Each time the nearby popup opens, the shared list is cleared and the search
                // restarts at page 0. It uses keyword, a 3000 m radius and the lat and lng extras
                // from the launch intent.
                rv_rearny.setAdapter(adapter);
                dataBeanList.clear();
                adapter.notifyDataSetChanged();
                // The previous searcher is destroyed before a new one is made, so only one search
                // feeds poiListener.
                if (mPoiSearch != null) mPoiSearch.destroy();
                mPoiSearch = PoiSearch.newInstance();
                // Paging starts over: page 0, and no further page until the first reply sets more.
                p = 0;
                more = false;
                mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
                // The launch extras are parsed with Float.valueOf, so they must be numeric
                // strings.
                mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword)
                        .sortType(PoiSortType.distance_from_near_to_far).pageCapacity(20)
                        .location(new LatLng(Float.valueOf(mBundle.getString("lat")), Float.valueOf(mBundle.getString("lng"))))
                        .radius(distance).pageNum(p));

                rv_rearny.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                rv_rearny.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // A scroll event that reaches the bottom asks for the next page of 20,
                        // once the last page has come back and more places remain. Results are
                        // appended to dataBeanList, not replacing it.
                        if (more && isSlideToBottom(recyclerView)) {
                            more = false;
                            p += 1;
                            showProgressDialog();
                            mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword)
                                    .sortType(PoiSortType.distance_from_near_to_far).pageCapacity(20)
                                    .location(new LatLng(Float.valueOf(mBundle.getString("lat")), Float.valueOf(mBundle.getString("lng"))))
                                    .radius(distance).pageNum(p));
                        }
                    }
                });
                break;
        }

    }

    private MyAdapter adapter;
    private PoiSearch mPoiSearch;
    /**
     * Index of the last requested search page, counted from 0.
     */
    private int p = 0;
    //上一页已返回且还有地点
    private boolean more;
    /**
     * Adds each returned place as a row with its distance from the launch point. more stays true
     * while fewer rows than the reported total are held. Example: a total of 45 in pages of 20
     * gives 20, then 40 (more), then 45 (done).
     */
    OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
        public void onGetPoiResult(PoiResult result) {
            removeProgressDialog();
            // A page with no places adds nothing but still updates more, the empty label and the
            // list.
            List<PoiInfo> poiInfos = result.getAllPoi();
            if (poiInfos != null) {
                for (int i = 0; i < poiInfos.size(); i++) {
                    dataBeanList.add(new AddressList.DataBean("", poiInfos.get(i).phoneNum, poiInfos.get(i).address,
                            poiInfos.get(i).name, poiInfos.get(i).name, poiInfos.get(i).location.longitude + "",
                            poiInfos.get(i).location.latitude + "", Distance.getLatLngDistance(
                            new LatLng(Float.valueOf(mBundle.getString("lat")), Float.valueOf(mBundle.getString("lng"))), poiInfos.get(i).location)));
                }
            }
            more = dataBeanList.size() < result.getTotalPoiNum();
            if (dataBeanList.size() == 0) {
                // tv_null is bound only when the nearby popup is built, so results are expected
                // only after that popup exists.
                tv_null.setVisibility(View.VISIBLE);
            } else {
                tv_null.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }

        public void onGetPoiDetailResult(PoiDetailResult result) {
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * Rechecks the seven required values after every edit of the given field and recolours the pay
     * button red or grey. The colour doesn't block placing an order; onClick runs its own check.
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
                if (!TextUtils.isEmpty(tv_claim_time.getText()) && !TextUtils.isEmpty(et_deliver_address.getText())
                        && !TextUtils.isEmpty(tv_telphone.getText())
                        && !TextUtils.isEmpty(cost) && !TextUtils.isEmpty(tv_receiving_address.getText())
                        && !TextUtils.isEmpty(et_require.getText()) && !TextUtils.isEmpty(tv_shop_name.getText())) {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_red));
                } else {
                    tv_pay.setBackground(getResources().getDrawable(R.drawable.shape_btn_black_gray));
                }
            }
        });
    }

    //订单总价
    private String order_price;
    /**
     * Empty means no coupon. It is reset by each new order and sent with every payment call.
     */
    private String cou_id = "";
    private TextView tv_total_price;
    /**
     * Kilometre figure from the fee reply, passed only to PriceDetailAty.
     */
    private String kilometre = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initialized. The searcher is destroyed too, so no results
        // arrive after the activity is gone.
        unregisterReceiver(myReceiver);
        if (mPoiSearch != null) mPoiSearch.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and finishes only on the positive button. Returning true
        // stops the default back handling.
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
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
