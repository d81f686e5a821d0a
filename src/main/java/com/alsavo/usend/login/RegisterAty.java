/*
 * Registration screen collecting phone, password and its confirmation, SMS code and a city, then
 * calling Member.register. Opening the screen starts LocationGps, and the first fix fills city,
 * which must be set before SleCityAty can open. The city picked there returns through
 * onActivityResult as city_id, which registration requires. Server replies come to onComplete:
 * sendVerify starts the code countdown, and register stores the returned user data, marks the user
 * logged in and closes the screen.
 */
package com.alsavo.usend.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.SendMessageUtils;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.base.Config;
import com.alsavo.usend.home.WebViewAty;
import com.alsavo.usend.http.Member;
import com.alsavo.usend.utils.LocationGps;

import java.util.Map;

/**
 * 注册
 */

public class RegisterAty extends BaseAty implements LocationGps.LocationGpsListener {
    @ViewInject(R.id.et_telphone)
    private EditText et_telphone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_pwd2)
    private EditText et_pwd2;
    @ViewInject(R.id.et_verify)
    private EditText et_verify;
    @ViewInject(R.id.tv_webcontent)
    private TextView tv_webcontent;
    @ViewInject(R.id.btn_register)
    private Button btn_register;
    @ViewInject(R.id.tv_sendMsg)
    private Button tv_sendMsg;
    @ViewInject(R.id.et_choice_city)
    private TextView et_choice_city;
    SendMessageUtils sendMessageUtils;
    /**
     * Set only from SleCityAty's result; the located city alone does not satisfy the register
     * check.
     */
    private String city_id = "";
    /**
     * Located city name, empty until setGpsData runs; while it is empty the city picker refuses to
     * open.
     */
    private String city = "";
    private LocationGps gps;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_register;
    }

    @Override
    protected void initialized() {
        //设置定位回调
        gps = LocationGps.getInstance();
        gps.setListener(this);
        // Location starts as soon as the screen opens. setGpsData stops it after the first fix, so
        // only one located city is ever used; onDestroy stops it if none came.
        gps.startGps();
        // Same 60-second countdown with one-second ticks, started when the sendVerify reply
        // arrives.
        sendMessageUtils = new SendMessageUtils(60000, 1000, tv_sendMsg);
        et_choice_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(city)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("city", city);
                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(SleCityAty.class, bundle, 0);
                } else {
                    showToast("定位中，请稍后~");
                }

            }
        });
        tv_webcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "优送注册协议");
                startActivity(WebViewAty.class, bundle);
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: phone, password,
                // confirmation, mismatch, city_id, then code. For example, passwords "abc" and
                // "abd" stop at the mismatch before the city is checked.
                if (TextUtils.isEmpty(et_telphone.getText().toString())) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(et_password.getText().toString())) {
                    showToast("请输入密码");
                } else if (TextUtils.isEmpty(et_pwd2.getText().toString())) {
                    showToast("请输入确认密码");
                } else if (!TextUtils.equals(et_password.getText().toString(), et_pwd2.getText().toString())) {
                    showToast("两次输入的密码不一致！");
                }else if (TextUtils.isEmpty(city_id)){
                    showToast("请选择城市");
                } else if (TextUtils.isEmpty(et_verify.getText().toString())) {
                    showToast("请输入短信验证码");
                } else {
                    Member.g().register(et_telphone.getText().toString(), et_password.getText().toString(), et_verify.getText().toString(), city_id, RegisterAty.this);
                    showProgressDialog();

                }
            }
        });
        tv_sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(et_telphone.getText().toString())) {
                    showToast("请输入手机号");
                } else {
                    // The code is requested with the "register" purpose, against "login" on the
                    // login screen.
                    Member.g().sendVerify(et_telphone.getText().toString(), "register", RegisterAty.this);
                    showProgressDialog();
                }
            }
        });
    }

    @Override
    protected void requestData() {

    }

    /**
     * Separate ifs keyed on URL substrings, so each matching branch runs.
     */
    @Override
    public void onComplete(String url, String response, String message, Map<String, String> map) {
        super.onComplete(url, response, message, map);
        if (url.contains("sendVerify")) {
            showToast(message);
            sendMessageUtils.start();
        }
        // Registration logs the user in directly: the data object becomes the user info and login
        // state is set. finish only closes this screen, where LoginAty instead opens HomeAty.
        if (url.contains("register")) {
            showToast(message);
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(response);
            WeApplication.getInstance().setUserInfo(JSONUtils.parseKeyAndValueToMap(data.get("data")));
            Config.setLoginState(true);
            finish();
        }
    }

    /**
     * Only a RESULT_OK reply to request 0 is applied, so backing out of the picker keeps the
     * previous city text and city_id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                et_choice_city.setText(data.getStringExtra("city_name"));
                city_id = data.getStringExtra("city_id");
            }
        }
    }

    /**
     * Location stops on the first fix so later fixes cannot overwrite the city text. The located
     * name is shown, but city_id stays empty until a city is picked.
     */
    @Override
    public void setGpsData(BDLocation location) {
        gps.stopGps();
        city = location.getCity();
        et_choice_city.setText(city);
    }

    /**
     * Stops location and clears the listener so the shared LocationGps instance keeps no reference
     * to this closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        gps.stopGps();
        gps.setListener(null);
    }
}
