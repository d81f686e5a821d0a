/*
 * Binds order rows: order number, a pair of labelled addresses and an icon chosen by order type,
 * then a status label and up to two action buttons chosen by status. Tapping the row opens the
 * order details screen with the order id; the buttons open the details, cancel or evaluation
 * screens, or confirm and then delete the order through Order.deleteOrder with the hosting
 * fragment. Type and status arrive as strings matched against the literals "1" to "5" and "1" to
 * "7"; any other value leaves that part of the row as the layout or an earlier bind left it.
 */
package com.alsavo.usend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseFgt;
import com.alsavo.usend.entity.OrderList;
import com.alsavo.usend.home.CancelOrderAty;
import com.alsavo.usend.home.EvaluateAty;
import com.alsavo.usend.home.OrderDetialsAty;
import com.alsavo.usend.http.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Passed to Order.deleteOrder when a completed or cancelled order is deleted.
     */
    private BaseFgt fgt;
    /**
     * Rows are held by reference; this adapter reads the list but never changes it.
     */
    private List<OrderList.DataBean> list;

    public OrderAdapter(Context context, List<OrderList.DataBean> list, BaseFgt fgt) {
        this.context = context;
        this.list = list;
        this.fgt = fgt;

        inflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Child views are looked up once per inflated row and cached in the tag, so each bind
        // below must set every property a status depends on, since recycled rows keep their old
        // values.
        if (view == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_order,null);
            viewHolder.tv_order_sn = view.findViewById(R.id.tv_order_sn);
            viewHolder.tv_status = view.findViewById(R.id.tv_status);
            viewHolder.tv_address_address = view.findViewById(R.id.tv_address_address);
            viewHolder.img_order_type
                    = view.findViewById(R.id.img_order_type);
            viewHolder.tv_l_btn = view.findViewById(R.id.tv_l_btn);
            viewHolder.tv_r_btn = view.findViewById(R.id.tv_r_btn);
            viewHolder.tv_content = view.findViewById(R.id.tv_content);
            viewHolder.lin_choice = view.findViewById(R.id.lin_choice);
            viewHolder.tv_receiving_address = view.findViewById(R.id.tv_receiving_address);

            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Reset first because only status 4 shows the content line; without it a recycled row that
        // showed a delivering order would keep that text under other statuses.
        viewHolder.tv_content.setVisibility(View.GONE);
        viewHolder.tv_order_sn.setText(list.get(i).getOrder_sn());

        // Plain address; types 1 to 5 overwrite it below with a prefixed one.
        viewHolder.tv_address_address.setText(list.get(i).getAddress_address());
        // Tapping anywhere on the row opens the details screen, whatever the status.
        viewHolder.lin_choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetialsAty.class);
                // The order is looked up at click time by the position captured when the row was
                // bound.
                intent.putExtra("order_id",list.get(i).getOrder_id());
                context.startActivity(intent);
            }
        });



        // Types 1 and 5 prefix the start address with 买 and types 2 to 4 with 取; every type
        // prefixes the destination with 收, and each type sets its own icon.
        switch (list.get(i).getType()){

            case "1":
                viewHolder.img_order_type.setImageResource(R.mipmap.icon_order_mai);
                viewHolder.tv_address_address.setText("买:" + list.get(i).getAddress_address());
                viewHolder.tv_receiving_address.setText("收:" + list.get(i).getReceiving_address());
                break;
            case "2":
                viewHolder.tv_address_address.setText("取:" + list.get(i).getAddress_address());
                viewHolder.tv_receiving_address.setText("收:" + list.get(i).getReceiving_address());
                viewHolder.img_order_type.setImageResource(R.mipmap.icon_order_yun);
                break;
            case "3":
                viewHolder.tv_address_address.setText("取:" + list.get(i).getAddress_address());
                viewHolder.tv_receiving_address.setText("收:" + list.get(i).getReceiving_address());
                viewHolder.img_order_type.setImageResource(R.mipmap.icon_order_qu);
                break;
            case "4":
                viewHolder.tv_address_address.setText("取:" + list.get(i).getAddress_address());
                viewHolder.tv_receiving_address.setText("收:" + list.get(i).getReceiving_address());
                viewHolder.img_order_type.setImageResource(R.mipmap.icon_order_song);
                break;
            case "5":
                viewHolder.tv_address_address.setText("买:" + list.get(i).getAddress_address());
                viewHolder.tv_receiving_address.setText("收:" + list.get(i).getReceiving_address());
                viewHolder.img_order_type.setImageResource(R.mipmap.icon_order_chi);
                break;
        }

        // Each status sets the label and the visibility of both buttons; texts, colors and
        // listeners set on a hidden button are not seen.
        switch (list.get(i).getStatus()){

            case "1": //待支付
                viewHolder.tv_status.setText("待支付");
                // Status 1 is the only case showing both buttons: the right one opens the details
                // screen and the left one opens the cancel screen.
                viewHolder.tv_r_btn.setVisibility(View.VISIBLE);
                viewHolder.tv_r_btn.setText("立即支付");
                viewHolder.tv_r_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OrderDetialsAty.class);
                        intent.putExtra("order_id",list.get(i).getOrder_id());
                        context.startActivity(intent);
                    }
                });
                // The app color with the red drawable and black text with the black drawable are
                // the two button styles used across all statuses.
                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorApp));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_red));
                viewHolder.tv_l_btn.setVisibility(View.VISIBLE);
                viewHolder.tv_l_btn.setText("取消订单");
                viewHolder.tv_l_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CancelOrderAty.class);
                        intent.putExtra("order_id",list.get(i).getOrder_id());
                        context.startActivity(intent);
                    }
                });
                viewHolder.tv_l_btn.setTextColor(context.getResources().getColor(R.color.colorTextBlack));
                viewHolder.tv_l_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_black));



                break;
            case "2": //待接单
                viewHolder.tv_status.setText("待接单");
                // INVISIBLE rather than GONE, so the hidden left button still keeps its space in
                // the layout.
                viewHolder.tv_l_btn.setVisibility(View.INVISIBLE);
                viewHolder.tv_r_btn.setVisibility(View.VISIBLE);
                // Cancelling is still offered and leads to the same cancel screen as status 1.
                viewHolder.tv_r_btn.setText("取消订单");

                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorTextBlack));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_black));
                viewHolder.tv_r_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CancelOrderAty.class);
                        intent.putExtra("order_id",list.get(i).getOrder_id());
                        context.startActivity(intent);
                    }
                });
                break;
            case "3": //待取货
                viewHolder.tv_status.setText("待取货");
                // Both buttons are hidden for status 3, so the texts and styles set just below are
                // not seen.
                viewHolder.tv_l_btn.setVisibility(View.INVISIBLE);
                viewHolder.tv_r_btn.setVisibility(View.INVISIBLE);
                viewHolder.tv_r_btn.setText("立即支付");
                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorApp));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_red));
                viewHolder.tv_l_btn.setText("取消订单");
                viewHolder.tv_l_btn.setTextColor(context.getResources().getColor(R.color.colorTextBlack));
                viewHolder.tv_l_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_black));



                break;
            case "4": //配送中
                viewHolder.tv_status.setText("配送中");
                viewHolder.tv_l_btn.setVisibility(View.INVISIBLE);
                viewHolder.tv_r_btn.setVisibility(View.INVISIBLE);
                // Status 4 is the only case that makes the content line visible; the reset at the
                // top of getView hides it again on the next bind.
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setText("商品正在赶来~");

                break;
            case "5": //待评价
                viewHolder.tv_status.setText("待评价");
                viewHolder.tv_l_btn.setVisibility(View.INVISIBLE);
                viewHolder.tv_r_btn.setVisibility(View.VISIBLE);
                viewHolder.tv_r_btn.setText("立即评价");
                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorApp));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_red));
                viewHolder.tv_r_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The evaluation screen gets the order id and number plus the delivery id
                        // and name, all read from the row when clicked.
                        Intent intent = new Intent(context, EvaluateAty.class);
                        intent.putExtra("order_id",list.get(i).getOrder_id());
                        intent.putExtra("order_sn",list.get(i).getOrder_sn());
                        intent.putExtra("delivery_id",list.get(i).getDelivery_id());
                        intent.putExtra("delivery_name",list.get(i).getDelivery_name());
                        context.startActivity(intent);
                    }
                });
                break;
            case "6": //已完成
                viewHolder.tv_status.setText("已完成");
                viewHolder.tv_l_btn.setVisibility(View.INVISIBLE);
                // Only the right button shows; it deletes after a confirm dialog, while the left
                // button's re-order text and style are set but hidden.
                viewHolder.tv_r_btn.setVisibility(View.VISIBLE);
                viewHolder.tv_l_btn.setText("再次下单");
                viewHolder.tv_l_btn.setTextColor(context.getResources().getColor(R.color.colorApp));
                viewHolder.tv_l_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_red));
                viewHolder.tv_r_btn.setText("删除订单");
                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorTextBlack));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_black));
                viewHolder.tv_r_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定删除订单？");
                        // A null listener means the negative button just dismisses the dialog.
                        builder.setNegativeButton("取消",null );
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int j) {
                                // list is not changed here, so the row stays on screen until the
                                // list is updated elsewhere and the adapter notified.
                                Order.deleteOrder(list.get(i).getOrder_id(),fgt);
                            }
                        } );
                        builder.show();
                    }
                });
                break;
            case "7": //已取消
                viewHolder.tv_status.setText("已取消");
                viewHolder.tv_l_btn.setVisibility(View.INVISIBLE);
                viewHolder.tv_r_btn.setVisibility(View.VISIBLE);
                // Text and style are each set twice, and the later values win, so the visible
                // button reads 删除订单 in the black style.
                viewHolder.tv_r_btn.setText("点击下单");
                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorApp));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_red));
                viewHolder.tv_r_btn.setText("删除订单");
                viewHolder.tv_r_btn.setTextColor(context.getResources().getColor(R.color.colorTextBlack));
                viewHolder.tv_r_btn.setBackground(context.getResources().getDrawable(R.drawable.shape_btn_black));
                // Same confirm-then-delete flow as the completed status, with the same fragment
                // passed to Order.deleteOrder.
                viewHolder.tv_r_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定删除订单？");
                        builder.setNegativeButton("取消",null );
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int j) {
                                Order.deleteOrder(list.get(i).getOrder_id(),fgt);
                            }
                        } );
                        builder.show();
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Child views cached on each inflated row through its tag.
     */
    class ViewHolder{

        private TextView tv_order_sn , tv_status , tv_address_address,
                tv_l_btn , tv_r_btn , tv_content,tv_require,tv_requires
                ,tv_receiving_address ;
        private ImageView img_order_type;
        private LinearLayout lin_choice;
    }



}
