/*
 * Password-reset screen. The send button requests a verification code for the phone number, and
 * the submit button sends the phone, new password and code to resetPassword; both go through
 * Member.g() with this activity as the listener. Both replies come back into onComplete, which
 * tells them apart by whether the request URL contains sendVerify or resetPassword. Input is
 * checked locally before any request is made, and a progress dialog is shown right after each
 * request is issued.
 */
package com.alsavo.usend.login;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.tool.SendMessageUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class FindPwdAty extends BaseAty {

    @ViewInject(R.id.et_telphone)
    private EditText et_telphone;
    @ViewInject(R.id.et_pwd1)
    private EditText et_pwd1;
    @ViewInject(R.id.et_pwd2)
    private EditText et_pwd2;
    @ViewInject(R.id.et_verify)
    private EditText et_verify;
    /**
     * Bound to btn_sendMsg. It is both the click target for requesting a code and the view handed
     * to sendMessageUtils.
     */
    @ViewInject(R.id.btn_sendMsg)
    private Button tv_sendMsg;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    SendMessageUtils sendMessageUtils;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_findpwd;
    }

    @Override
    protected void initialized() {
        // Created once, with 60000L, 1000L and the send button, but started only from onComplete,
        // so it starts after a sendVerify reply rather than on the click itself.
        sendMessageUtils = new SendMessageUtils(60000L, 1000L, tv_sendMsg);
        tv_sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(et_telphone.getText().toString())) {
                    showToast("请输入手机号");
                } else {
                    // The purpose string "retrieve" is passed as-is, and passing this activity as
                    // the listener routes the reply to onComplete.
                    Member.g().sendVerify(et_telphone.getText().toString(), "retrieve", FindPwdAty.this);
                    showProgressDialog();
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, each one showing a single
                // toast and sending nothing. For example, a filled phone, passwords "a1" and "a2",
                // and an empty code report the mismatch, not the missing code.
                if (TextUtils.isEmpty(et_telphone.getText().toString())) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(et_pwd1.getText().toString())) {
                    showToast("请输入密码");
                } else if (TextUtils.isEmpty(et_pwd2.getText().toString())) {
                    showToast("请输入确认密码");
                } else if (!TextUtils.equals(et_pwd1.getText().toString(), et_pwd2.getText().toString())) {
                    showToast("两次输入的密码不一致！");
                } else if (TextUtils.isEmpty(et_verify.getText().toString())) {
                    showToast("请输入短信验证码");
                } else {
                    // Only et_pwd1 is sent; reaching this branch means it already equals et_pwd2.
                    Member.g().resetPassword(et_telphone.getText().toString(), et_pwd1.getText().toString(), et_verify.getText().toString(), FindPwdAty.this);
                    showProgressDialog();
                }
            }
        });

    }

    /**
     * Empty: nothing is requested when the screen opens, and every request here starts from a
     * click.
     */
    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        // Replies are told apart by a substring of the request URL, so both branches depend on the
        // endpoint names appearing in that URL.
        if (requestUrl.contains("sendVerify")) {
            showToast(message);
            sendMessageUtils.start();
        }
        // On a resetPassword reply, the server's message is shown and the activity is finished.
        if (requestUrl.contains("resetPassword")) {
            showToast(message);
            finish();
        }
    }

}
