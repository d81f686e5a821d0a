/*
 * Shows how many experience points the user has and an HTML text about them, loaded by one
 * Member.myExpNum request. Fields are filled only when the response code is "1".
 */
package com.alsavo.usend.mine;

import android.text.Html;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class MyUSendAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_exp_num)
    private TextView tv_exp_num;
    @ViewInject(R.id.tv_html)
    private TextView tv_html;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_myusend;
    }

    @Override
    protected void initialized() {
        tv_title.setText("我的优送");
    }

    @Override
    protected void requestData() {
        Member.g().myExpNum(this);
        showProgressDialog();
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> result) {
        super.onComplete(url, json, message, result);
        removeProgressDialog();
        if (result.get("code").equals("1")){
            Map<String,String> map= JSONUtils.parseKeyAndValueToMap(result.get("data"));
            tv_exp_num.setText(map.get("exp_num"));
            // exp_content is HTML, so it is rendered with Html.fromHtml and not shown as raw text.
            tv_html.setText(Html.fromHtml(map.get("exp_content")));
        }

    }
}
