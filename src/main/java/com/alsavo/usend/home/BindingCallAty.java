/*
 * Binds a third-party login to a phone number. The user asks for an SMS code, types it and submits
 * it with the bind_id taken from the intent extras. On code 1 the returned user data is stored in
 * the application and in preferences, the login flag is set, every open activity is closed and
 * HomeAty is started.
 */
package com.alsavo.usend.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.SendMessageUtils;
import com.alsavo.cropproduct.alsavo_frame.util.AppManager;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.L;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.base.Config;
import com.alsavo.usend.http.Member;

import java.util.Map;

public class BindingCallAty extends BaseAty {
    @ViewInject(R.id.et_telphone)
    private EditText et_telphone;
    @ViewInject(R.id.et_msg_pwd)
    private EditText et_msg_pwd;
    private SendMessageUtils sendMessageUtils;

    @ViewInject(R.id.tv_sendMsg)
    private TextView tv_sendMsg;


    @Override
    @OnClick({R.id.tv_sendMsg, R.id.tv_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sendMsg:

                if (TextUtils.isEmpty( et_telphone.getText())) {
                    showToast("请填写手机号！");
                } else {
                    // The re_bind argument is passed to the server as the purpose of the code
                    // being sent.
                    Member.g().sendVerify(et_telphone.getText().toString(), "re_bind", this);
                    showProgressDialog();
                }

                break;
            case R.id.tv_login:
                if (TextUtils.isEmpty(et_telphone.getText()) || TextUtils.isEmpty(et_msg_pwd.getText())) {
                    showToast("请补全信息！");
                } else {
                    // bind_id must be present in the intent extras that opened this screen.
                    Member.g().threeLoginBind(getIntent().getExtras().getString("bind_id"), et_telphone.getText().toString(), et_msg_pwd.getText().toString(), this);
                    showProgressDialog();
                }
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_binding_call;
    }

    @Override
    protected void initialized() {

        // Counts down 60 seconds in 1-second steps on tv_sendMsg; the countdown starts only once
        // the server has accepted a send.
        sendMessageUtils = new SendMessageUtils(60000L, 1000L, tv_sendMsg);
    }

    @Override
    protected void requestData() {

    }

    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        L.e(jsonStr);
        // Replies are told apart by a substring of the request URL.
        if (requestUrl.contains("/Sms/sendVerify")) {
            if (data.get("code").equals("1")) {
                showToast(data.get("message"));
                sendMessageUtils.start();
            }
        }

        if (requestUrl.contains("threeLoginBind")) {
            if (data.get("code").equals("1")) {
               // The reply's data entry is a JSON object read into a flat map holding the user
               // fields saved below.
               Map<String, String> map = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                WeApplication.getInstance().setUserInfo(map);
                PreferencesUtils.putString(this, "m_id", map.get("m_id"));
                PreferencesUtils.putString(this, "token", map.get("token"));
                PreferencesUtils.putString(this, "nickname", map.get("nickname"));
                PreferencesUtils.putString(this, "head_pic", map.get("head_pic"));
                Config.setLoginState(true);
                // Closing every activity first leaves HomeAty as the only screen, so going back
                // does not return to the login or bind screens.
                AppManager.getInstance().killAllActivity();
                startActivity(HomeAty.class, null);
            }
        }
    }
}
