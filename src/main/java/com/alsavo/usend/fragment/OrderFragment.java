/*
 * Shows one type of the user's orders in a pull-to-refresh list, paged by p, and opens an order's
 * details when a row is tapped. Every list request is sent with a new PageReply, which numbers it;
 * only the reply to the newest request reaches onComplete or onError, and only while the fragment
 * is attached. A page 1 reply clears dataBeanList before adding its orders, while later pages,
 * asked for when the last row shows, are appended. Page 1 is asked again on every resume, on pull
 * down and after a cancel or delete reply with code 1.
 */
package com.alsavo.usend.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.HttpTool.ApiListener;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.usend.R;
import com.alsavo.usend.adapter.OrderAdapter;
import com.alsavo.usend.base.BaseFgt;
import com.alsavo.usend.entity.OrderList;
import com.alsavo.usend.home.OrderDetialsAty;
import com.alsavo.usend.http.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Order list for one order type (the "type" argument), paged by p starting at 1. Page 1 replaces
 * the list; later pages are appended to it.
 */
public class OrderFragment extends BaseFgt {

    @ViewInject(R.id.lv_order)
    private PullToRefreshListView lv_order;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;
    /**
     * The page asked for most recently; onComplete and onError read it to tell page 1 from later
     * pages, which works because only the newest request's reply gets through.
     */
    private int p = 1;
    private List<OrderList.DataBean> dataBeanList = new ArrayList<>();
    private OrderAdapter orderAdapter;
    private String type;
    // List requests are counted and only the reply to the latest one is used, so p is still the
    // page it asked for; no next page is asked while that reply is awaited.
    private int asked;
    private boolean loading;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_order;
    }

    public OrderFragment() {
    }

    /**
     * The type is kept in the arguments bundle rather than a field, so a fragment that Android
     * makes again through the no-argument constructor still finds it in initialized.
     */
    public OrderFragment(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }


    @Override
    protected void initialized() {
        type = getArguments().getString("type");
    }

    @Override
    protected void requestData() {
        orderAdapter = new OrderAdapter(getContext(), dataBeanList, this);
        lv_order.setAdapter(orderAdapter);

        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The pull-to-refresh list puts its header row at position 0, so position - 1 is
                // the index in dataBeanList; tapping the first order gives position 1 and index 0.
                bundle.putString("order_id", dataBeanList.get(position - 1).getOrder_id());
                startActivity(OrderDetialsAty.class, bundle);
            }
        });

        lv_order.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes the reply replace the list instead of adding to it.
                p = 1;
                Order.orderList(type, p + "", new PageReply());
                showProgressDialog();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The header's last-updated label shows the date and time at which this setup ran; it is
        // set only here, not after each refresh.
        String label = DateUtils.formatDateTime(getContext().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        lv_order.getLoadingLayoutProxy().setLastUpdatedLabel(label);


        lv_order.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // loading stays true until the newest request's reply arrives, so repeated
                // last-item callbacks while scrolling do not skip pages; if page 2 is still
                // awaited, a second callback returns and p stays 2.
                if (loading) {
                    return;
                }
                // p is raised before sending, so the reply sees p greater than 1 and appends.
                p++;
                Order.orderList(type, p + "", new PageReply());
            }
        });

        lv_order.setScrollingWhileRefreshingEnabled(false);//是否允许列表在刷新的时候继续拖动
        // Only pull from start is on, so onPullUpToRefresh is never used; later pages come from
        // the last-item listener.
        lv_order.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置刷新模式为下拉刷新
        lv_order.setEmptyView(tv_null);

    }


    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);

        L.e(requestUrl);
        if (requestUrl.contains("Order/orderList")) {
            // The clear runs before the code check, so a page 1 reply with any code empties the
            // list.
            if (p == 1) {
                dataBeanList.clear();
            }
            // Ends the pull-down animation whichever page the reply is for.
            lv_order.onRefreshComplete();
            Gson gson = new Gson();
            OrderList orderList = gson.fromJson(jsonStr, OrderList.class);
            // Orders are added only on code 1; any other code leaves the list unchanged apart from
            // the page 1 clear.
            if (orderList.getCode().equals("1")) {
                for (OrderList.DataBean temp : orderList.getData()
                        ) {
                    dataBeanList.add(temp);
                }
                orderAdapter.notifyDataSetChanged();
            }
        }

        if (requestUrl.contains("Order/cancelOrder")) {
            if (data.get("code").equals("1")) {
                showToast(data.get("message"));
                // A successful cancel reloads from page 1 through a new PageReply, so any page
                // reply still pending is dropped.
                p = 1;
                orderAdapter.notifyDataSetChanged();
                Order.orderList(type, p + "", new PageReply());
                showProgressDialog();
            }
        }

        if (requestUrl.contains("Order/deleteOrder")) {
            if (data.get("code").equals("1")) {
                showToast(data.get("message"));
                // Same reload as after a cancel, so a deleted order disappears once the page 1
                // reply clears the list.
                p = 1;
                orderAdapter.notifyDataSetChanged();
                Order.orderList(type, p + "", new PageReply());
                showProgressDialog();
            }
        }

    }

    @Override
    public void onError(String requestUrl, Map<String, String> error) {
        // A failed page 1 empties the list so tv_null shows; a failed later page keeps the orders
        // already loaded.
        removeProgressDialog();
        lv_order.onRefreshComplete();
        if (p == 1) {
            dataBeanList.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, including the first one and the return from order
        // details.
        p = 1;
        orderAdapter.notifyDataSetChanged();
        Order.orderList(type, p + "", new PageReply());
        showProgressDialog();

    }

    /**
     * The reply to one list request, passed on only if no list request was sent after it and the
     * fragment is still on its screen (one made again asks for its own list).
     */
    private class PageReply implements ApiListener {
        /**
         * This request's place in the count kept in asked.
         */
        private final int number;

        PageReply() {
            // Each PageReply numbers itself one above the one before; if requests 2 and 3 are both
            // pending, a late reply to 2 finds asked at 3 and is dropped.
            number = ++asked;
            loading = true;
        }

        /**
         * loading is cleared only by the newest reply, so an older reply cannot reopen paging
         * while the newest one is pending; a reply arriving after the fragment is detached is
         * dropped.
         */
        private boolean latest() {
            if (number == asked) {
                loading = false;
            }
            return number == asked && getActivity() != null;
        }

        @Override
        public void onComplete(String url, String api, String message, Map<String, String> extras) {
            if (latest()) {
                OrderFragment.this.onComplete(url, api, message, extras);
            }
        }

        @Override
        public void onError(String url, Map<String, String> extras) {
            if (latest()) {
                OrderFragment.this.onError(url, extras);
            }
        }

        @Override
        public void onCancelled() {
            if (latest()) {
                OrderFragment.this.onCancelled();
            }
        }

        /**
         * Progress and start events are not passed on.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void TokenOvertime() {
            if (latest()) {
                OrderFragment.this.TokenOvertime();
            }
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onException(Exception exception, String api) {
            if (latest()) {
                OrderFragment.this.onException(exception, api);
            }
        }
    }
}
