/*
 * Shows the user's membership level and lets them browse the privileges of the first four levels.
 * requestData asks Member.vipCenter once. onComplete fills in the current level and experience and
 * keeps the level list in mapList, then opens entry 0 by default. The four threshold labels then
 * switch the privilege panel between entries 0 to 3.
 */
package com.alsavo.usend.mine;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_degree)
    private TextView tv_degree;
    @ViewInject(R.id.tv_exp_num)
    private TextView tv_exp_num;
    @ViewInject(R.id.tv_vip)
    private TextView tv_vip;
    @ViewInject(R.id.tv_privilege_desc)
    private TextView tv_privilege_desc;
    @ViewInject(R.id.tv_01)
    private TextView tv_01;
    @ViewInject(R.id.tv_02)
    private TextView tv_02;
    @ViewInject(R.id.tv_03)
    private TextView tv_03;
    @ViewInject(R.id.tv_04)
    private TextView tv_04;
    /**
     * Stays null until the first successful response. onClick reads it, so taps before then do
     * nothing.
     */
    private List<Map<String, String>> mapList;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_mymember;
    }

    @Override
    protected void initialized() {
        tv_title.setText("会员中心");
        tv_right.setText("我的优送");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen that explains the user's experience points.
                startActivity(MyUSendAty.class, null);
            }
        });
    }

    @Override
    protected void requestData() {
        // The dialog is removed in onComplete, and only that callback is overridden here.
        Member.g().vipCenter(this);
        showProgressDialog();
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> result) {
        super.onComplete(url, json, message, result);
        removeProgressDialog();
        L.e("cccc"+json);
        // Nothing is filled in unless the response code is "1".
        if (result.get("code").equals("1")){
            // The "data" value is a JSON object: degree and exp_num belong to the user, and
            // degree_list holds the levels.
            Map<String,String> map= JSONUtils.parseKeyAndValueToMap(result.get("data"));
            // For example, degree "2" shows as "V2会员".
            tv_degree.setText("V"+map.get("degree")+"会员");
            tv_exp_num.setText(map.get("exp_num")+"个优送值");
            mapList=new ArrayList<>();
            // Needs at least four entries, because tv_01 to tv_04 read indexes 0 to 3.
            mapList=JSONUtils.parseKeyAndValueToMapList(map.get("degree_list"));
            // Entry 0 is shown first, whatever the user's own degree is.
            Map<String,String> map1=mapList.get(0);
            tv_vip.setText("V"+map1.get("degree")+"会员特权");
            // privilege_desc holds HTML markup, so it is rendered through Html.fromHtml and not
            // shown as raw text.
            tv_privilege_desc.setText(Html.fromHtml(map1.get("privilege_desc")));
            // Threshold labels: tv_01 to tv_04 show the start of entries 0 to 3, the levels their
            // taps open.
            tv_01.setText(map1.get("start_exp_num"));
            tv_02.setText(mapList.get(1).get("start_exp_num"));
            tv_03.setText(mapList.get(2).get("start_exp_num"));
            tv_04.setText(mapList.get(3).get("start_exp_num"));
        }


    }

    @Override
    @OnClick({R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04})
    public void onClick(View v) {
        if (mapList == null) {
            return;
        }
        // Each label shows the privileges of the list entry at the same index, in the same format
        // onComplete uses for entry 0.
        switch (v.getId()) {
            case R.id.tv_01:
                tv_vip.setText("V" + mapList.get(0).get("degree") + "会员特权");
                tv_privilege_desc.setText(Html.fromHtml(mapList.get(0).get("privilege_desc")));
                break;
            case R.id.tv_02:
                tv_vip.setText("V" + mapList.get(1).get("degree") + "会员特权");
                tv_privilege_desc.setText(Html.fromHtml(mapList.get(1).get("privilege_desc")));
                break;
            case R.id.tv_03:
                tv_vip.setText("V" + mapList.get(2).get("degree") + "会员特权");
                tv_privilege_desc.setText(Html.fromHtml(mapList.get(2).get("privilege_desc")));
                break;
            case R.id.tv_04:
                tv_vip.setText("V" + mapList.get(3).get("degree") + "会员特权");
                tv_privilege_desc.setText(Html.fromHtml(mapList.get(3).get("privilege_desc")));
                break;
        }
    }
}
