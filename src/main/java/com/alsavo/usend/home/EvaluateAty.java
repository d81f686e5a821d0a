/*
 * Shows the rating form for a delivered order and lets the user blacklist its courier. requestData
 * reads "order_id" from the intent extras and asks for the order info. onComplete handles that
 * reply by filling the order number, courier name, avatar and delivery requirement, and it stores
 * the courier's mobile number. The submit button sends both star ratings and the text, and a
 * successful comment reply closes the screen. The blacklist link opens a popup whose confirm
 * button can only send a request once the courier's mobile number has arrived.
 */
package com.alsavo.usend.home;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.cropproduct.alsavo_frame.tool.GlideCircleTransform;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Order;
import com.willy.ratingbar.BaseRatingBar;

import java.util.Map;

/**
 * 描述：派单评价
 */

public class EvaluateAty extends BaseAty implements CommonPopupWindow.ViewInterface {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_order_sn)
    private TextView tv_order_sn;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_require)
    private TextView tv_require;
    @ViewInject(R.id.img_head)
    private ImageView img_head;
    @ViewInject(R.id.et_content)
    private EditText et_content;

    @ViewInject(R.id.star)
    private BaseRatingBar attitude_star;
    @ViewInject(R.id.star1)
    private BaseRatingBar speed_star;


    private CommonPopupWindow commonPopupWindow;

    @OnClick({R.id.btn_done,R.id.tv_add_black_list})
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_done:
                // speed_star is passed before attitude_star, and each rating becomes a string by
                // concatenation, so 4.5 is sent as "4.5"; order_id is read again from the extras
                // rather than from the field.
                Order.commentOrder(getIntent().getExtras().getString("order_id"),speed_star.getRating()+"",attitude_star.getRating()+"",
                        et_content.getText().toString(),this);
                showProgressDialog();
                break;
            case R.id.tv_add_black_list:
                showPopup(v);
                break;
        }
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.aty_evaluate;
    }

    @Override
    protected void initialized() {
        tv_title.setText("派单评价");
    }

    /**
     * Both start empty; delivery_mobile stays empty until the orderInfo reply sets it, and the
     * popup's confirm button checks for that.
     */
    private String order_id="",delivery_mobile = "";

    @Override
    protected void requestData() {
        order_id = getIntent().getExtras().getString("order_id");
        Order.orderInfo(order_id,this);
        showProgressDialog();
    }

    @Override
    public void onComplete(String uri, String json, String msg, Map<String, String> map) {
        super.onComplete(uri, json, msg, map);
        // Replies to all three requests arrive here and are told apart by a substring of the URI;
        // each branch acts only when "code" is "1".
        if(uri.contains("Order/commentOrder")&&map.get("code").equals("1")){
            showToast(map.get("message"));
            finish();
        }
        if(uri.contains("Order/orderInfo")&&map.get("code").equals("1")){
            // The local map is replaced by the parsed "data" object, so the lines that follow read
            // order fields instead of reply fields.
            map = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            tv_order_sn.setText("订单号:"+map.get("order_sn"));
            delivery_mobile = map.get("delivery_mobile");
            Glide.with(this).load(map.get("head_pic")).bitmapTransform(new GlideCircleTransform(this)).into(img_head);
            tv_name.setText(map.get("delivery_name"));
            // An empty requirement shows a placeholder text in its place.
            tv_require.setText(map.get("require").equals("")?"无配送要求~":map.get("require"));
        }
        if(uri.contains("addBlacklist")&&map.get("code").equals("1")){
            showToast(map.get("message"));
        }
    }

    private void showPopup(View view){
        // A popup is built and shown only when none exists or the current one is hidden, so
        // tapping again while it is open does nothing.
        if(commonPopupWindow == null || !this.commonPopupWindow.isShowing()){
            this.commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.dialog_add_black_list)
                    .setBackGroundLevel(0.7F)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(this, 0)
                    .create();
            commonPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }


    @Override
    public void getChildView(View view, int layoutResId, int position) {
        // Called back by the popup builder to wire the dialog: cancel only dismisses, and done
        // dismisses and then may send the blacklist request.
        switch (layoutResId){
            case R.layout.dialog_add_black_list:
                TextView tv_cancel = view.findViewById(R.id.tv_cancel);
                TextView tv_done = view.findViewById(R.id.tv_done);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonPopupWindow.dismiss();
                    }
                });
                tv_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonPopupWindow.dismiss();
                        // An empty number means the order info has not loaded, so no request is
                        // sent and no progress dialog appears.
                        if(!delivery_mobile.equals("")){
                            Member.g().addBlacklist(delivery_mobile,EvaluateAty.this);
                            showProgressDialog();
                        }
                    }
                });
                break;
        }
    }


}
