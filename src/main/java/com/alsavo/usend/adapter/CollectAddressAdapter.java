/*
 * Adapter for a list of saved addresses that tracks one selected row and reports taps and long
 * presses to listeners set by the caller. A tap stores the row's position in selectedPosition,
 * asks for every row to redraw so that only that row gets the selected style, then passes the
 * position to the OnChoice listener. The type value picks the styling: 1 hides the distance and
 * marks the selection by text color, while any other value keeps the distance and marks the
 * selection by row background.
 */
package com.alsavo.usend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavo.usend.R;
import com.alsavo.usend.entity.AddressList;

import java.util.List;

public class CollectAddressAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Only the two list constructors set this; getCount reads its size, so it must be non-null
     * before the adapter is attached.
     */
    private List<AddressList.DataBean>list;
    private OnChoice onChoice;
    private OnLongChoice onLongChoice;
    /**
     * -1 means nothing is selected, so no position matches until the first tap.
     */
    private int selectedPosition = -1;
    /**
     * 0 by default, and only the value 1 changes how rows are drawn; it has no setter, so it is
     * fixed for the adapter's lifetime.
     */
    private int type = 0;

    public CollectAddressAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public CollectAddressAdapter(Context context, int type) {
        this.context = context;
        this.type = type;

        inflater = LayoutInflater.from(context);
    }

    public CollectAddressAdapter(Context context, List<AddressList.DataBean> list) {
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
    }

    public CollectAddressAdapter(Context context, List<AddressList.DataBean> list, int type) {

        this.context = context;
        this.list = list;
        this.type = type;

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
        ViewHolder viewHolder= null;
        if (view == null){
            view = inflater.inflate(R.layout.item_collect_address,null);

            viewHolder = new ViewHolder();
            viewHolder.rel_choice_address = view.findViewById(R.id.rel_choice_address);
            viewHolder.tv_distance = view.findViewById(R.id.tv_distance);
            viewHolder.tv_address = view.findViewById(R.id.tv_address);
            viewHolder.tv_addresses = view.findViewById(R.id.tv_addresses);

            view.setTag(viewHolder);
        }else {
            viewHolder =(ViewHolder) view.getTag();
        }

        viewHolder.tv_address.setText(list.get(i).getSimple_address());
        viewHolder.tv_addresses.setText(list.get(i).getDetail_address());
        viewHolder.tv_distance.setText(list.get(i).getDistance());

        // Since type never changes, every row takes this branch or none does, so recycled rows
        // need no reset to VISIBLE.
        if (type == 1){
            viewHolder.tv_distance.setVisibility(View.INVISIBLE);
        }

        // Same holder as viewHolder; this copy is only used for the background changes below.
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.rel_choice_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The selection is recorded and a redraw requested before the listener is told, so
                // the listener runs with the new position already stored.
                selectedPosition = i;
                notifyDataSetChanged();
                // onChoice is called without a null check, so setOnChoice must be called before
                // any row can be tapped.
                onChoice.getOnChoice(i);

            }
        });

        viewHolder.rel_choice_address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // onLongChoice is called without a null check, so setOnLongChoice must be called
                // first.
                onLongChoice.getOnLongChoice(i);

                // The long press is consumed, so lifting the finger does not also fire the click.
                return true;
            }
        });

        // Both branches set every property the other changes, so a recycled row that was selected
        // before loses its highlight. Example with type 1: after tapping row 2, row 2's two texts
        // become #FF2D50 and rows 0, 1 and 3 are reset to #000000 and #616161.
        if (selectedPosition == i){

            if (type == 1){
                viewHolder.tv_address.setTextColor(Color.parseColor("#FF2D50"));
                viewHolder.tv_addresses.setTextColor(Color.parseColor("#FF2D50"));
            }else {
                finalViewHolder.rel_choice_address.setBackgroundColor(Color.parseColor("#D6D6D6"));
            }

        }else {
            if (type == 1){
                viewHolder.tv_address.setTextColor(Color.parseColor("#000000"));
                viewHolder.tv_addresses.setTextColor(Color.parseColor("#616161"));
            }else {
                finalViewHolder.rel_choice_address.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

        }

        return view;
    }

    class ViewHolder{
        private RelativeLayout rel_choice_address;
        private TextView tv_distance , tv_address ,tv_addresses  ;

    }

    public void setOnChoice(OnChoice onChoice) {
        this.onChoice = onChoice;
    }

    /**
     * Receives the position of the tapped row.
     */
    public interface OnChoice{
        public void getOnChoice(int i);
    }

    public void setOnLongChoice(OnLongChoice onLongChoice) {
        this.onLongChoice = onLongChoice;
    }

    /**
     * Receives the position of the long-pressed row.
     */
    public interface OnLongChoice{
        public void getOnLongChoice(int i);
    }
}
