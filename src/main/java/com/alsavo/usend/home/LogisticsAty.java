/*
 * Shows the delivery logistics screen by setting the title, scrolling to the top and attaching a
 * LogisticsLineAdapter to the list inside the scroll view.
 */
package com.alsavo.usend.home;

import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.LogisticsLineAdapter;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.view.MyListView;

/**
 * 描述：配送物流
 */

public class LogisticsAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.lv_line)
    private MyListView lv_line;
    private LogisticsLineAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_logistics;
    }

    @Override
    protected void initialized() {
        tv_title.setText("配送物流");
    }

    @Override
    protected void requestData() {
        // Moves the outer ScrollView back to the top before the list is attached.
        scrollView.smoothScrollTo(0,0);
        // The adapter gets only this activity as its context; no data is passed to it here.
        adapter = new LogisticsLineAdapter(this);
        lv_line.setAdapter(adapter);
    }

}
