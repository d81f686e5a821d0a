/*
 * Lists the wallet's payment records page by page. requestData attaches the adapter and a scroll
 * listener, then asks for page 1. Each reply appends its rows to list and refreshes the adapter.
 * Two flags gate further loading: loading blocks a second request while one is pending, and noMore
 * stops paging after an empty page or an error.
 */
package com.alsavo.usend.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交易明细：Member/payLog 分页列出（log_type "0" 全部，p 从 1 开始），滑到底部加载下一页
 */
public class TransactionDetailAty extends BaseAty {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    private String log_type = "0";
    /**
     * Page number sent with each request. It starts at 1 and is raised by one just before each
     * further load.
     */
    private int p = 1;
    //正在等一页的回复
    private boolean loading = false;
    //最后一页已经到了
    private boolean noMore = false;
    /**
     * Every page received so far, appended in arrival order; the adapter reads this list directly.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private PayLogAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_transaction_detail;
    }

    @Override
    protected void initialized() {
        tv_title.setText("交易明细");
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void requestData() {
        adapter = new PayLogAdapter();
        listview.setAdapter(adapter);
        // tv_null shows whenever list is empty, including before the first page arrives.
        listview.setEmptyView(tv_null);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only after scrolling has stopped at the bottom, with no request pending
                // and more pages possible. This stops one fling from sending several requests.
                if (scrollState == SCROLL_STATE_IDLE && isListViewReachBottomEdge(view) && !loading && !noMore) {
                    // For example, after page 1 arrives and the user reaches the bottom, p becomes
                    // 2 and page 2 is requested.
                    p = p + 1;
                    load();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        load();
        showProgressDialog();
    }

    private void load() {
        // Set before sending, so the scroll check cannot start another request while this one is
        // pending.
        loading = true;
        Wallet.payLog(log_type, p + "", this);
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        if (requestUrl.contains("Member/payLog")) {
            loading = false;
            ArrayList<Map<String, String>> page = JSONUtils.parseKeyAndValueToMapList(data.get("data"));
            // An empty page ends paging. p keeps its raised value, but with noMore set it is never
            // sent again.
            if (page.size() == 0) {
                noMore = true;
            }
            // The empty-page case falls through harmlessly, since adding nothing leaves the list
            // as it was.
            list.addAll(page);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * code "0"：这一页没有记录（或出错），不再往下加载
     */
    @Override
    public void onError(String requestUrl, Map<String, String> error) {
        // Any error on this screen ends paging: loading is released and noMore blocks further
        // scroll loads.
        removeProgressDialog();
        loading = false;
        noMore = true;
    }

    class PayLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because rows are only ever appended, so a row's position
            // never changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused through the ViewHolder tag, so scrolling does not
            // repeat the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TransactionDetailAty.this, R.layout.item_pay_log, null);
                holder.tv_content = convertView.findViewById(R.id.tv_content);
                holder.tv_time = convertView.findViewById(R.id.tv_time);
                holder.tv_money = convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> item = list.get(position);
            holder.tv_content.setText(item.get("title"));
            //create_time 是秒
            holder.tv_time.setText(DateUtils.stampToDate(Long.valueOf(item.get("create_time")) * 1000 + ""));
            holder.tv_money.setText(item.get("money") + "元");
            return convertView;
        }

        class ViewHolder {
            private TextView tv_content;
            private TextView tv_time;
            private TextView tv_money;
        }
    }
}
