/*
 * Binds service types into a RecyclerView, showing each type's name and icon (loaded through
 * Glide) and painting the chosen row gray with a tick. A tap on a row first reports its position
 * to the OnChoiceListener given to SetChoiceListener. If that row was not chosen, the tap then
 * moves the selected flag from the index in touch to it and redraws every row. The flags live on
 * the item objects in the list the caller passed in, so the caller sees the same flags.
 */
package com.alsavo.usend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alsavo.usend.R;
import com.alsavo.usend.entity.ServiceTypeList;

import java.util.List;

/**
 * Single-choice list of service types. Each item's selected flag marks whether it is chosen, and touch
 * holds the index of the chosen item.
 */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;

    private List<ServiceTypeList.DataBean.ListBean> list;
    /**
     * Starts at 0, so the first type counts as chosen before any tap.
     */
    private int touch = 0;

    public TypeAdapter() {
    }

    public TypeAdapter(Context context,List<ServiceTypeList.DataBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row layout gets no layout params from the
        // RecyclerView parent.
        View view = View.inflate(parent.getContext(), R.layout.item_choose_goods, null);
        ViewHolder holder = new ViewHolder(view);
        holder.tv_goods_type = view.findViewById(R.id.tv_goods_type);
        holder.img_icon = view.findViewById(R.id.img_icon);
        holder.lin_touch = view.findViewById(R.id.lin_touch);
        holder.img_choice = view.findViewById(R.id.img_choice);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_goods_type.setText(list.get(position).getType_name());
        Glide.with(context).load(list.get(position).getIcon()).into(holder.img_icon);

        // Each bind marks the item at touch as selected again, which is how the first type becomes
        // chosen on the first draw; the list holds at least one item whenever a row is bound.
        list.get(touch).setSelected(true);

        holder.lin_touch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears every tap, including a tap on the row already chosen, and
                // hears it before the flags change, so mListener must be set before any row can be
                // tapped.
                mListener.onItemClick(position);

                if (!list.get(position).isSelected()) {
                    list.get(position).setSelected(true);
                    if (touch != -1) {
                        list.get(touch).setSelected(false);
                    }
                    touch = position;
                    // Redrawing every row lets the old row lose its gray and tick in the same pass
                    // in which the new row gains them.
                    notifyDataSetChanged();
                }
            }
        });

        // Colour and tick come from the selected flag, so recycled rows are repainted from the data and
        // keep no stale state.
        if (list.get(position).isSelected()) {
            holder.lin_touch.setBackgroundColor(context.getResources().getColor(R.color.colorBgGray));
            holder.img_choice.setVisibility(View.VISIBLE);
        } else {
            holder.lin_touch.setBackgroundColor(context.getResources().getColor(R.color.colorApp));
            holder.img_choice.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_goods_type;
        private ImageView img_icon;
        private RelativeLayout lin_touch;
        private ImageView img_choice;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // 条目选中的回调接口
    public interface OnChoiceListener {
        void onItemClick(int position);
    }

    /**
     * Set through SetChoiceListener and called on every row tap.
     */
    public OnChoiceListener mListener;

    public void SetChoiceListener(OnChoiceListener onChoiceListener) {
        this.mListener = onChoiceListener;
    }
}
