/*
 * Lets the user change their password. Submit checks three fields in a fixed order and shows a
 * toast for the first check that fails. Only when every check passes does it send the old and new
 * password through Member.g().modPassword, with this screen as the callback, and show a progress
 * dialog. The forget link opens the password recovery screen instead.
 */
package com.alsavo.usend.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.login.FindPwdAty;

import java.util.Map;

public class ChangePasswordAty extends BaseAty {

    @ViewInject(R.id.et_old_password)
    private EditText et_old_password;
    @ViewInject(R.id.et_newpwd1)
    private EditText et_newpwd1;
    @ViewInject(R.id.et_newpwd2)
    private EditText et_newpwd2;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_change_password;
    }

    @Override
    protected void initialized() {
        tv_title.setText("修改密码");
    }

    @Override
    protected void requestData() {

    }

    @OnClick({R.id.btn_submit, R.id.tv_forget})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The checks run in order: old password, new password, then the repeat. The
                // equality test is reached only when both new fields are non-empty.
                if (TextUtils.isEmpty(et_old_password.getText().toString())) {
                    showToast("请输入旧密码");
                } else if (TextUtils.isEmpty(et_newpwd1.getText().toString())) {
                    showToast("请输入新密码");
                } else if (TextUtils.isEmpty(et_newpwd2.getText().toString())) {
                    showToast("请重复输入新密码");
                } else if (!et_newpwd1.getText().toString().equals(et_newpwd2.getText().toString())) {
                    showToast("二次密码不一致！");
                } else {
                    // The callback is this activity, so the reply comes back through onComplete
                    // below.
                    Member.g().modPassword(et_old_password.getText().toString(), et_newpwd1.getText().toString(), this);
                    showProgressDialog();
                }
                break;
            case R.id.tv_forget:
                // 忘记密码
                startActivity(FindPwdAty.class, null);
                break;
        }
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> param) {
        super.onComplete(url, json, message, param);
        // Whatever message comes back is shown and the screen closes; the JSON body is not read
        // here.
        showToast(message);
        finish();
    }

}
