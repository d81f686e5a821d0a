/*
 * Shows the wallet balance and coupon balance, and links to transaction details, recharge and the
 * coupon list. The wallet is fetched in onResume, so it is fetched again each time the screen
 * comes back into view, such as after a recharge. Each response updates both balances and
 * recharge_desc, which the recharge button passes on.
 */
package com.alsavo.usend.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class MyWalletAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    @ViewInject(R.id.tv_coupon_balance)
    private TextView tv_coupon_balance;
    @ViewInject(R.id.tv_right)
    private TextView tv_right;
    @ViewInject(R.id.tv_add)
    private TextView tv_add;
    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;
    /**
     * Starts empty, so a tap on recharge before the first response passes "" to RechargeAty.
     */
    private String recharge_desc = "";


    @Override
    protected int getLayoutResId() {
        return R.layout.aty_mywallet;
    }

    @Override
    protected void initialized() {
        tv_title.setText("我的钱包");
        tv_right.setText("交易明细");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(TransactionDetailAty.class, null);
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("recharge_desc", recharge_desc);
                startActivity(RechargeAty.class, bundle);
            }
        });

        tv_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Type "0" opens the coupon list just for viewing. CouponAty returns a coupon only
                // when this extra is "1".
                bundle.putString("type","0");
                startActivity(CouponAty.class,bundle);
            }
        });
    }

    @Override
    protected void requestData() {
    }

    /**
     * Asking here instead of in requestData keeps the balances current after returning from
     * RechargeAty or other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Member.g().myWallet(this);
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> result) {
        super.onComplete(url, json, message, result);
        // Reads "data" whatever the response code is. For example, a balance of "12.50" shows as
        // "12.50元".
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(result.get("data"));
        tv_balance.setText(map.get("balance") + "元");
        tv_coupon_balance.setText(map.get("coupon_balance") + "元");
        recharge_desc = map.get("recharge_desc");

    }
}
