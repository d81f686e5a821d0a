/*
 * Shows the delivery price breakdown that the order page passes in its Intent extras: total,
 * starting distance and price, full distance, distance charge, the price increase, and the raw
 * start and end coordinates. No request is made; every value is text formatted with a unit when
 * the page starts.
 */
package com.alsavo.usend.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;

/**
 * 价格明细：显示下单页从 Order/deliveryCost 得到的各项费用
 */
public class PriceDetailAty extends BaseAty {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_cost)
    private TextView tv_cost;
    @ViewInject(R.id.tv_delivery_kilometre)
    private TextView tv_delivery_kilometre;
    @ViewInject(R.id.tv_delivery_cost)
    private TextView tv_delivery_cost;
    @ViewInject(R.id.tv_kilometre)
    private TextView tv_kilometre;
    @ViewInject(R.id.tv_kilometre_cost)
    private TextView tv_kilometre_cost;
    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;
    @ViewInject(R.id.tv_start)
    private TextView tv_start;
    @ViewInject(R.id.tv_end)
    private TextView tv_end;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_price_detail;
    }

    @Override
    protected void initialized() {
        tv_title.setText("价格明细");
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void requestData() {
        // Every value is read as a String. A key missing from the extras makes getString return
        // null, and concatenation then prints "null" before the unit.
        Bundle bundle = getIntent().getExtras();
        //配送费合计
        tv_cost.setText(bundle.getString("cost") + "元");
        //起步里程
        tv_delivery_kilometre.setText(bundle.getString("delivery_kilometre") + "公里");
        //起步价
        tv_delivery_cost.setText(bundle.getString("delivery_cost") + "元");
        //总里程
        tv_kilometre.setText(bundle.getString("kilometre") + "公里");
        //里程费
        tv_kilometre_cost.setText(bundle.getString("kilometre_cost") + "元");
        //配送费上调金额
        tv_multiple.setText(bundle.getString("multiple") + "元");
        // Coordinates are shown raw, latitude first, joined by a full-width comma.
        tv_start.setText(bundle.getString("start_lat") + "，" + bundle.getString("start_lng"));
        tv_end.setText(bundle.getString("end_lat") + "，" + bundle.getString("end_lng"));
    }
}
