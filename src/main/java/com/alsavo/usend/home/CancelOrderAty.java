/*
 * Cancels an order with a reason the user chooses. The screen loads the reasons, shows them as a
 * single-choice list and, when Done is tapped, sends the order_id from the intent extras with the
 * reason held in cancel_reason. A cancel reply with code 1 shows the server's message and closes
 * the screen.
 */
package com.alsavo.usend.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.CancelReason;
import com.alsavo.usend.http.Order;

import java.util.List;
import java.util.Map;

public class CancelOrderAty extends BaseAty {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv_cancel)
    private ListView lv_cancel;
    @ViewInject(R.id.tv_done)
    private TextView tv_done;
    /**
     * Starts as a fixed default text, which is what gets sent if the server returns no reasons or
     * Done is tapped before they arrive.
     */
    private String cancel_reason = "其他";
    private Bundle bundle;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_cancel_order;
    }

    @Override
    protected void initialized() {
        tv_title.setText("取消订单");
        bundle = getIntent().getExtras();
    }

    @Override
    protected void requestData() {
        Order.cancelReason(this);
        showProgressDialog();

        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // order_id must be in the intent extras; Done can be tapped at any time, with
                // whatever cancel_reason holds then.
                Order.cancelOrder(bundle.getString("order_id"),cancel_reason, CancelOrderAty.this);
                showProgressDialog();
            }
        });

    }


    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);

        // Replies are told apart by URL substrings, and neither of the two checked names contains
        // the other.
        if (requestUrl.contains("cancelReason")) {
            Gson gson = new Gson();
            CancelReason cancelReason = gson.fromJson(jsonStr, CancelReason.class);
            if (cancelReason.getCode().equals("1")) {
                // The first reason is preselected, so a reason is sent even if nothing is tapped.
                // This matches the adapter's starting index checkedPosition = 0.
                if (cancelReason.getData().size() != 0) {
                    cancelReason.getData().get(0).setSelected(true);
                    cancel_reason = cancelReason.getData().get(0).getItem();
                }

                // The adapter wraps the same list whose first flag was just set, so the first
                // reason shows as checked.
                lv_cancel.setAdapter(new MyAdapter(cancelReason.getData()));
            }
        }

        if (requestUrl.contains("cancelOrder")){
            if (data.get("code").equals("1")){
                showToast(data.get("message"));
                finish();
            }
        }

    }

    /**
     * Single-choice reason list. Each reason's selected flag marks the checked one, and
     * checkedPosition holds its index.
     */
    class MyAdapter extends BaseAdapter {
        private List<CancelReason.DataBean> list;
        private LayoutInflater inflater;
        /**
         * Starts at 0 to match the first reason being preselected when the list arrives.
         */
        private int checkedPosition = 0;

        public MyAdapter(List<CancelReason.DataBean> list) {
            this.list = list;
            inflater = LayoutInflater.from(CancelOrderAty.this);
        }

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
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are reused through a ViewHolder kept in the view's tag; since the check and
            // text are set again from the data on each call, a reused row shows nothing left over
            // from its last position.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_cancel_reason, null);
                viewHolder.radioButton = view.findViewById(R.id.rb_cancel);
                viewHolder.lin_choice = view.findViewById(R.id.lin_choice);
                viewHolder.tv_reason = view.findViewById(R.id.tv_reason);
                view.setTag(viewHolder);
            } else {
                viewHolder = (MyAdapter.ViewHolder) view.getTag();
            }

            viewHolder.radioButton.setChecked(list.get(position).isSelected());
            viewHolder.tv_reason.setText(list.get(position).getItem());

            // The listener is set again on each call so it holds the position this row shows now,
            // not the one it showed before reuse.
            viewHolder.lin_choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set on every tap, including a tap on the reason already checked.
                    cancel_reason = list.get(position).getItem();
                    // Flags change only when the choice changes. The new reason is set, the old
                    // one at checkedPosition is cleared, and all rows are redrawn.
                    if (!list.get(position).isSelected()) {
                        list.get(position).setSelected(true);
                        if (checkedPosition != -1) {
                            list.get(checkedPosition).setSelected(false);
                        }
                        checkedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            return view;
        }

        class ViewHolder {
           private RadioButton radioButton;
           private  RelativeLayout lin_choice;
           private  TextView tv_reason;
        }
    }
}
