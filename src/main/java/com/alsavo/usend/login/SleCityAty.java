/*
 * City picker opened by RegisterAty with the located city in the "city" extra. requestData shows
 * that city, requests the city list from Member and sets a three-column grid. onComplete parses
 * the reply's data array into list and attaches the adapter. Tapping a city saves its city_id and
 * city_name in preferences and returns them to the caller as a RESULT_OK result.
 */
package com.alsavo.usend.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择城市
 */

public class SleCityAty extends BaseAty {
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.rv_choice_city)
    private RecyclerView listview;
    /**
     * Each row maps city_id and city_name. onComplete replaces the whole list, and the adapter
     * reads it by position.
     */
    ArrayList<Map<String, String>> list = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_slecity;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {
        Bundle bundle = getIntent().getExtras();
        tv_city.setText(bundle.getString("city"));
        Member.g().cityList(this);
        showProgressDialog();
        // The layout manager is set before the reply arrives; the adapter is attached only in
        // onComplete.
        listview.setLayoutManager(new GridLayoutManager(this,3));
    }

    @Override
    public void onComplete(String url, String response, String message, Map<String, String> map) {
        super.onComplete(url, response, message, map);
        // Each reply is parsed as the city list, since cityList is the only request this screen
        // makes.
        list = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
        // tv_content is hidden when the located city exactly equals any city_name; if none match,
        // it stays as laid out.
        for (int i = 0; i < list.size(); i++) {
            if (tv_city.getText().toString().equals(list.get(i).get("city_name"))) {
                tv_content.setVisibility(View.GONE);
            }
        }

        // A new adapter is attached each time a reply arrives, reading the list that was just
        // assigned.
        listview.setAdapter(new MyAdapter());
    }

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_select_city, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.tv_city.setText(list.get(position).get("city_name"));
            holder.tv_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The choice is stored in preferences as well as returned, so it lasts beyond
                    // this result.
                    PreferencesUtils.putString(SleCityAty.this, "city_id", list.get(position).get("city_id"));
                    PreferencesUtils.putString(SleCityAty.this, "city_name", list.get(position).get("city_name"));
                    intent.putExtra("city_id", list.get(position).get("city_id"));
                    intent.putExtra("city_name", list.get(position).get("city_name"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            private TextView tv_city;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_city = itemView.findViewById(R.id.tv_city);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
