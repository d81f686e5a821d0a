/*
 * Looks up where an order is: the typed order number is sent with searchPosition, and a reply with
 * code "1" opens MapAty with the delivery_id taken from the reply's nested data.
 */
package com.alsavo.usend.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

/**
 * Describe :位置查询
 */

public class SearchGpsAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_order_sn)
    private EditText et_order_sn;

    @OnClick({R.id.btn_done})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_done://开始查询
                // An empty field only gets a toast; no request is sent.
                if (TextUtils.isEmpty(et_order_sn.getText())) {
                    showToast("请输入订单号");
                } else {
                    Member.g().searchPosition(et_order_sn.getText().toString(), this);
                    showProgressDialog();
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_search_gps;
    }

    @Override
    protected void initialized() {
        tv_title.setText("位置查询");
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);

        // The screen sends only the position request, so every reply here is handled as that
        // lookup; a code other than "1" opens nothing.
        if (data.get("code").equals("1")) {
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));

            Bundle bundle = new Bundle();
            bundle.putString("delivery_id", data.get("delivery_id"));
            startActivity(MapAty.class, bundle);
        }
    }
}
