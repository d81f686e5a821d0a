/*
 * Shows the user's blacklist, asking the server for it each time the screen resumes, so a number
 * added in AddBlackListAty appears on return. Each list reply with code 1 replaces the list and
 * sets a new BlackListAdapter on the view. A delete reply shows the server's message and, on code
 * 1, asks for the list again. tv_right opens the add screen.
 */
package com.alsavo.usend.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.BlackListAdapter;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.BlacklistList;
import com.alsavo.usend.http.Member;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlackListAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_black_list)
    private ListView lv_black_list;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    private BlacklistList blacklistList;
    private List<BlacklistList.DataBean> list = new ArrayList<>();
    @ViewInject(R.id.tv_null)
    private TextView tv_null;
    private BlackListAdapter adapter;


    @Override
    protected int getLayoutResId() {
        return R.layout.aty_black_list;
    }

    @Override
    protected void initialized() {
        tv_title.setText("黑名单");
        tv_right.setText("添加");
    }

    @Override
    protected void requestData() {
        // tv_null shows while the list is empty, including before the first reply arrives.
        lv_black_list.setEmptyView(tv_null);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AddBlackListAty.class, null);
            }
        });
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        Gson gson = new Gson();
        if (requestUrl.contains("Blacklist/blacklistList")) {

                blacklistList = gson.fromJson(jsonStr, BlacklistList.class);
                if (blacklistList.getCode().equals("1")) {
                    // The reply's list replaces the field, and a new adapter is built around it on
                    // every reply.
                    list = blacklistList.getData();
                    adapter = new BlackListAdapter(this, this, list);
                    lv_black_list.setAdapter(adapter);
                }

        }
        if (requestUrl.contains("Blacklist/deleteBlacklist")) {
            if (data.get("code").equals("1")){
                showToast(data.get("message"));
                // Asking for the list again after a delete lets the list reply rebuild the rows
                // without the removed entry.
                Member.g().blacklistList(getToken(),this);
            }else{
                showToast(data.get("message"));
            }
        }
    }

    /**
     * Errors are ignored, so a failed load leaves whatever was shown before.
     */
    @Override
    public void onError(String requestUrl, Map<String, String> error) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one.
        Member.g().blacklistList(getToken(), this);
    }
}
