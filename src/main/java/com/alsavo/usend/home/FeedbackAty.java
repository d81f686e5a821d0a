/*
 * Sends user feedback: the submit button checks that the text is not empty, sends it with the
 * stored account via Member.feedback, and shows a progress dialog; the reply shows its message and
 * closes the screen.
 */
package com.alsavo.usend.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Member;

import java.util.Map;

/**
 * 描述：意见反馈
 */

public class FeedbackAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.editText)
    private EditText editText;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_feedback;
    }

    @OnClick(R.id.btn_submit)
    public void OnClick(View v){
        if(v.getId() == R.id.btn_submit){
            // Empty input only shows a toast, and no request is made.
            if (TextUtils.isEmpty(editText.getText().toString())){
                showToast("请输入内容！");
            }else{
                // The account is read from the stored user info.
                Member.g().feedback(WeApplication.getInstance().getUserInfo().get("account"),editText.getText().toString(),this);
                showProgressDialog();
            }
        }
    }

    @Override
    protected void initialized() {
        tv_title.setText("意见反馈");
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(String uri, String json, String msg, Map<String, String> map) {
        super.onComplete(uri, json, msg, map);
        // Neither the URI nor the code is checked, so any reply, including a failure, shows its
        // message and closes the screen.
        showToast(msg);
        finish();
    }
}
