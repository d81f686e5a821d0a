/*
 * Lets the user pick a recharge channel and hands that choice back to the screen that opened it,
 * then closes. Each tap returns result code 1 with a "type" extra of "1" or "2", and
 * RechargeAty.onActivityResult turns that extra into its own pay_type.
 */
package com.alsavo.usend.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;

public class ChoiceRechargeTypeAty extends BaseAty {


    @ViewInject(R.id.tv_title)
    private TextView tv_title;


    @Override
    protected int getLayoutResId() {
        return R.layout.aty_choice_recharge_type;
    }

    @Override
    protected void initialized() {
        tv_title.setText("选择充值方式");

    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.lin_pt, R.id.lin_hc})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_pt://支付宝充值
                // Returns "1". RechargeAty reads this as Alipay and stores pay_type "2", so the
                // two type codes are not the same numbers.
                Intent intent1 = new Intent(ChoiceRechargeTypeAty.this, RechargeAty.class);
                intent1.putExtra("type", "1");
                setResult(1, intent1);
                finish();
                break;
            case R.id.lin_hc://微信充值
                // Returns "2". Any value other than "1" makes RechargeAty pick WeChat and store
                // pay_type "1".
                Intent intent2 = new Intent(ChoiceRechargeTypeAty.this, RechargeAty.class);
                intent2.putExtra("type", "2");
                setResult(1, intent2);
                finish();
                break;
        }
    }
}
