/*
 * Holds no data and ignores its Context, so a list backed by it draws nothing.
 */
package com.alsavo.usend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 配送物流的线路列表。调用方（LogisticsAty）不传数据，所以没有行。
 */
public class LogisticsLineAdapter extends BaseAdapter {

    public LogisticsLineAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With a count of 0 this is not asked for rows; it just returns the recycled view.
        return view;
    }
}
