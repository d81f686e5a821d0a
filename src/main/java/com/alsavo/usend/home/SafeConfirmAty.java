/*
 * Runs a two-step phone rebinding. While status is true, a code is sent to the stored account
 * number and checked with modifyAccountOne; that reply flips status to false and turns the form
 * into a new-number bind, where a code sent to the typed number is checked with modifyAccountTwo.
 * On success the new number is written into the app's user info map and the screen closes. Replies
 * are told apart by a substring of the request URL.
 */
package com.alsavo.usend.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.SendMessageUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

/**
 * Describe :安全认证
 */

public class SafeConfirmAty extends BaseAty {
    /**
     * True in the first step, verifying the current number, and false once modifyAccountOne has
     * replied; both buttons branch on it.
     */
    private boolean status = true;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_tel)
    private EditText et_tel;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.tv_sendMsg)
    private TextView tv_sendMsg;
    @ViewInject(R.id.btn_next)
    private Button btn_next;

    /**
     * Countdown on the send text: 60000 ms in total at 1000 ms ticks, started each time a
     * sendVerify reply arrives.
     */
    SendMessageUtils sendMessageUtils;

    @OnClick({R.id.tv_sendMsg, R.id.btn_next})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_sendMsg://发送短信

                if (status) {
                    // In step one the number comes from the stored user info, not from et_tel, so
                    // edits to the field are ignored here; the "mod_bind" type marks this step.
                    Member.g().sendVerify(WeApplication.getInstance().getUserInfo().get("account"), "mod_bind", this);
                    showProgressDialog();
                } else {
                    if (TextUtils.isEmpty(et_tel.getText().toString())) {
                        showToast("请输入手机号!");
                    } else {
                        // Locks the new number once a code has been requested for it, so the
                        // number later bound is the one the code was sent to.
                        et_tel.setEnabled(false);
                        Member.g().sendVerify(et_tel.getText().toString(), "re_bind", this);
                        showProgressDialog();
                    }
                }
                break;

            case R.id.btn_next://下一步

                if (status) {
                    if (TextUtils.isEmpty(et_code.getText().toString())) {
                        showToast("请输入短信验证码!");
                    } else {
                        // Step one needs only the code, paired with the stored account number.
                        Member.g().modifyAccountOne(WeApplication.getInstance().getUserInfo().get("account"), et_code.getText().toString(), this);
                        showProgressDialog();
                    }
                } else {
                    if (TextUtils.isEmpty(et_tel.getText().toString())) {
                        showToast("请输入新的手机号!");
                    } else {
                        if (TextUtils.isEmpty(et_code.getText().toString())) {
                            showToast("请输入短信验证码!");
                        } else {
                            // Step two needs both the new number and its code; each missing field
                            // gets its own toast and nothing is sent.
                            Member.g().modifyAccountTwo(et_tel.getText().toString(), et_code.getText().toString(), this);
                            showProgressDialog();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_safe_confirm;
    }

    @Override
    protected void initialized() {
        sendMessageUtils = new SendMessageUtils(60000L, 1000L, tv_sendMsg);
        tv_title.setText("安全认证");
        et_tel.setText(WeApplication.getInstance().getUserInfo().get("account"));//原手机号
    }

    @Override
    protected void requestData() {
    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);

        //发送安全验证短信
        if (requestUrl.contains("sendVerify")) {
            showToast(message);
            sendMessageUtils.start();
        }


        if (requestUrl.contains("modifyAccountOne")) {
            showToast(message);
            // cancel stops the countdown, and onFinish is then called directly so whatever it
            // resets happens now rather than at the end of the minute.
            sendMessageUtils.cancel();
            sendMessageUtils.onFinish();

            status = false;
            tv_title.setText("绑定新手机");
            // Clears the old number and code and unlocks the field so the new number can be typed.
            et_tel.setText("");
            et_tel.setEnabled(true);
            et_code.setText("");
            btn_next.setText("绑定");
        }

        //绑定新手机号
        if (requestUrl.contains("modifyAccountTwo")) {
            // Reads et_tel, which has been disabled since its code was sent, so the stored account
            // matches the number that was verified.
            WeApplication.getInstance().getUserInfo().put("account", et_tel.getText().toString());
            showToast(message);
            finish();
        }
    }

}
