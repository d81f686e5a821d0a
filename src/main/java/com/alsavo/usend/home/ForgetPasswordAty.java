/*
 * Sets the layout and the title of the forgot-password screen; requestData is empty, so this
 * screen sends no network request.
 */
package com.alsavo.usend.home;

import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;

/**
 * 描述：忘记密码
 */

public class ForgetPasswordAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_forget_password;
    }

    @Override
    protected void initialized() {
        tv_title.setText("忘记密码");
    }

    @Override
    protected void requestData() {

    }
}
