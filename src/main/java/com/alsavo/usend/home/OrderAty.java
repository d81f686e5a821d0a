/*
 * Shows the user's orders as swipeable tabs. Each page is an OrderFragment built with one type
 * code, and the TabLayout takes its tab labels from the same adapter. The layout and back button
 * are set up in initialized. The adapter and tab link are made in requestData.
 */
package com.alsavo.usend.home;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.fragment.OrderFragment;

/**
 * 我的订单：每个标签一个 OrderFragment，标签的 type 就是 Order.orderList 的 type。
 * type "0" 全部，"1" 待支付，"2" 进行中（待接单、待取货、配送中），"3" 待评价，"4" 已完成（已完成、已取消）
 */
public class OrderAty extends BaseAty {

    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.vp_order)
    private ViewPager vp_order;

    /**
     * titles and types are parallel arrays: getCount uses types.length and getPageTitle indexes
     * titles, so both must keep the same length and order.
     */
    private String[] titles = {"全部", "待支付", "进行中", "待评价", "已完成"};
    private String[] types = {"0", "1", "2", "3", "4"};

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_order;
    }

    @Override
    protected void initialized() {
        tv_title.setText("我的订单");
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.myred));
        // The height is in pixels, not dp, so the indicator looks thinner on denser screens.
        tabLayout.setSelectedTabIndicatorHeight(6);
    }

    @Override
    protected void requestData() {
        vp_order.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager builds one tab per adapter page from getPageTitle, so the adapter is
        // attached first.
        tabLayout.setupWithViewPager(vp_order);
    }

    class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for
            // the position yet. The type string then decides which order group the page requests.
            return new OrderFragment(types[position]);
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
