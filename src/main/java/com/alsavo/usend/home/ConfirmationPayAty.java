/*
 * Shows the price passed in the "price" extra. The done button reports back to the caller with
 * result code 19 and is_pay "1", then closes.
 */
package com.alsavo.usend.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;

public class ConfirmationPayAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_confirmation_pay;
    }

    @Override
    protected void initialized() {
        tv_title.setText("确认支付");
        tv_price.setText(getIntent().getExtras().getString("price"));
    }

    @Override
    protected void requestData() {

    }

    @OnClick({R.id.btn_done})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_done:
                // The caller tells this result apart by code 19. Leaving with back sends no
                // result, because setResult is only called here.
                Intent intent=new Intent();
                intent.putExtra("is_pay","1");
                setResult(19,intent);
                finish();
                break;
        }
    }
}
