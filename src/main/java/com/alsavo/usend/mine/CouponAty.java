/*
 * Lists the user's coupons under three status tabs, and can hand one unused coupon back to the
 * screen that opened it. The tab listener and requestData both ask Wallet.myCoupon for one status.
 * Each response comes back to onComplete, which parses it into myCoupon and puts a fresh Myadp
 * over its rows. The shared field type holds the current status. The adapter reads it to label
 * rows, and the row-click handler reads it to decide whether a tap returns a coupon.
 */
package com.alsavo.usend.mine;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.entity.MyCoupon;
import com.alsavo.usend.http.Wallet;
import com.alsavo.usend.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponAty extends BaseAty {

    @ViewInject(R.id.rv_coupon)
    private RecyclerView rv_coupon;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    /**
     * The last parsed response. Row clicks index into its data list, which matches the rows shown
     * when its adapter was set from the same response.
     */
    private MyCoupon myCoupon;
    /**
     * Status code sent to the server and used for row labels: "1" unused, "2" used, "3" expired.
     * The default "1" matches the first tab, which the initial request in requestData uses.
     */
    private String type = "1";
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.tv_null)
    private TextView tv_null;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_coupon;
    }

    @Override
    protected void initialized() {
        tv_title.setText("优惠券");
        // The tabs are added before the listener is attached, so selecting the first tab while
        // adding it does not fire a request. The first load comes from requestData.
        TabLayout.Tab tab1 = tabLayout.newTab().setText("未使用");
        TabLayout.Tab tab2 = tabLayout.newTab().setText("已使用");
        TabLayout.Tab tab3 = tabLayout.newTab().setText("已过期");
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);
        tabLayout.addTab(tab3);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.myred));
        tabLayout.setSelectedTabIndicatorHeight(6);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The old tab's rows go first, so a request that fails leaves none shown (or
                // tapped) under the new status.
                listview.setAdapter(new Myadp(new ArrayList<MyCoupon.DataBean>()));
                // The tab position maps to a status one higher, so position 0, 1, 2 sends "1",
                // "2", "3".
                switch (tab.getPosition()) {
                    case 0:
                        type = "1";
                        Wallet.myCoupon(type, getCityID(), CouponAty.this);
                        showProgressDialog();
                        break;
                    case 1:
                        type = "2";
                        Wallet.myCoupon(type, getCityID(), CouponAty.this);
                        showProgressDialog();
                        break;
                    case 2:
                        type = "3";
                        Wallet.myCoupon(type, getCityID(), CouponAty.this);
                        showProgressDialog();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void requestData() {
        Wallet.myCoupon(type, getCityID(), this);
        // With no rows, whether after an empty response or after onError, the ListView shows
        // tv_null instead.
        listview.setEmptyView(tv_null);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A coupon is returned only when both values are "1": the unused tab is showing
                // and the caller passed extra "type" "1". MyWalletAty passes "0", so taps there do
                // nothing. The caller must supply a "type" extra for this check to run.
                if (type.equals("1")&&getIntent().getExtras().getString("type").equals("1")){
                    Intent intent = new Intent();
                    // Sends back the tapped coupon's id and amount under result code 18, and the
                    // caller matches on that code.
                    intent.putExtra("cou_id", myCoupon.getData().get(position).getCou_id());
                    intent.putExtra("money", myCoupon.getData().get(position).getMoney());
                    setResult(18, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onComplete(String url, String result, String message, Map<String, String> data) {
        super.onComplete(url, result, message, data);
        removeProgressDialog();
        Gson gson = new Gson();
        myCoupon = gson.fromJson(result, MyCoupon.class);
        // The list is replaced only when the code is "1". Any other code leaves the current
        // adapter, which after a tab switch is the empty one.
        if (myCoupon.getCode().equals("1")) {
            listview.setAdapter(new Myadp(myCoupon.getData()));
        }
    }

    @Override
    public void onError(String url, Map<String, String> data) {
        removeProgressDialog();
        // Clears the list on failure, so tv_null shows rather than rows from another status.
        listview.setAdapter(new Myadp(new ArrayList<MyCoupon.DataBean>()));
    }

    class Myadp extends BaseAdapter {

        private List<MyCoupon.DataBean> list;

        /**
         * Keeps the list it is given rather than a copy. Every refresh builds a new adapter
         * instead of changing this one.
         */
        public Myadp(List<MyCoupon.DataBean> list) {
            this.list = list;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses the row view and its holder when the ListView offers one, and only inflates
            // and looks up the four TextViews for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CouponAty.this, R.layout.item_coupon, null);
                holder.tv_cou_desc = convertView.findViewById(R.id.tv_cou_desc);
                holder.tv_money = convertView.findViewById(R.id.tv_money);
                holder.tv_end_time = convertView.findViewById(R.id.tv_end_time);
                holder.tv_stutas = convertView.findViewById(R.id.tv_stutas);
                convertView.setTag(holder);
            } else {
                holder = (CouponAty.Myadp.ViewHolder) convertView.getTag();
            }
            holder.tv_cou_desc.setText(list.get(position).getCou_desc());
            holder.tv_money.setText(list.get(position).getMoney());
            // end_time is read as whole seconds and scaled to milliseconds before formatting. For
            // example, "1500000000" becomes "1500000000000".
            holder.tv_end_time.setText(DateUtils.stampToDate("" + Long.valueOf(list.get(position).getEnd_time()) * 1000L));
            // The label comes from the activity's current type, not from the coupon itself. Only
            // "2" and "3" change the background and text colours.
            switch (type) {
                case "1"://未使用
                    holder.tv_stutas.setText("未使用");
                    break;
                case "2"://已使用
                    holder.tv_stutas.setText("已使用");
                    holder.tv_stutas.setBackgroundResource(R.color.colorTextGray);
                    holder.tv_stutas.setTextColor(getResources().getColor(R.color.colorTextBlack));
                    break;
                case "3"://已过期
                    holder.tv_stutas.setText("已过期");
                    holder.tv_stutas.setBackgroundResource(R.color.colorTextGray);
                    holder.tv_stutas.setTextColor(getResources().getColor(R.color.colorTextBlack));
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            private TextView tv_cou_desc;
            private TextView tv_money;
            private TextView tv_end_time;
            private TextView tv_stutas;
        }
    }
}
