/*
 * Shows blacklisted contacts, each with a circular avatar and a line joining name and mobile
 * number, and lets the user remove one after a confirm dialog. Confirming sends the entry's
 * blacklist id to Member's deleteBlacklist along with the hosting activity, then drops the row
 * from the shared list and redraws at once, without waiting for that call's result.
 */
package com.alsavo.usend.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsavo.cropproduct.alsavo_frame.tool.GlideCircleTransform;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.BlacklistList;
import com.alsavo.usend.http.Member;

import java.util.List;

public class BlackListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows are held by reference, so a removal made here also changes the list the caller passed
     * in.
     */
    private List<BlacklistList.DataBean> list;
    /**
     * Used only as the second argument to deleteBlacklist.
     */
    private BaseAty aty;

    public BlackListAdapter(BaseAty aty, Context context, List<BlacklistList.DataBean> list) {
        this.aty = aty;
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null; row data is read straight from list by position, never through this method.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        viewHolder holder  = null;
        // Child views are inflated and looked up only when no recycled row is given; otherwise the
        // holder stored in the tag is reused.
        if (view == null){
            holder = new viewHolder();
            view = inflater.inflate(R.layout.item_black_list,null);
            holder.img_head = view.findViewById(R.id.img_head);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.img_del = view.findViewById(R.id.img_del);
            view.setTag(holder);
        }else {
            holder = (viewHolder) view.getTag();
        }

        // Glide loads the head picture asynchronously and crops it to a circle with
        // GlideCircleTransform.
        Glide.with(context).load(list.get(i).getHead_pic()).bitmapTransform(new GlideCircleTransform(context)).into(holder.img_head);
        holder.tv_name.setText(list.get(i).getContact_name() + "  " + list.get(i).getContact_mobile());

        holder.img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确定把此人移除黑名单？");
                // Cancel only dismisses the dialog and leaves the list unchanged.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }  );
                builder.setPositiveButton("确定" ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int l) {
                        // i is the position captured when this row was bound, and the order is
                        // looked up again at confirm time.
                        Member.g().deleteBlacklist(list.get(i).getBlacklist_id(),aty);

                        // Removing shifts every later row down one place; notifyDataSetChanged
                        // rebinds them so their delete buttons capture the new positions.
                        list.remove(i);
                        notifyDataSetChanged();
                    }
                } );

                builder.show();

            }
        });
        return view;
    }

     class viewHolder{
        private ImageView img_head ,img_del ;
        private TextView tv_name  ;
    }
}
