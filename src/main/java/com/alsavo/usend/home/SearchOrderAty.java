/*
 * Shows the order search layout with its title set; it sends no requests and handles no clicks.
 */
package com.alsavo.usend.home;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;

/**
 * Describe :查询订单
 */

public class SearchOrderAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_search_order;
    }

    @Override
    protected void initialized() {
        tv_title.setText("查询订单");
    }

    @Override
    protected void requestData() {

    }
}
