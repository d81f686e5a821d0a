/*
 * Login screen offering SMS-code login, account and password login, and third-party login through
 * QQ, WeChat and Sina Weibo via ShareSDK. The two tab labels flip is_MsgLogin and swap the visible
 * input layout, and the login button checks only the fields of the active mode before calling
 * Member. Server replies arrive in onComplete(url, ...), which branches on substrings of the
 * request URL. Third-party login starts in authorize. Its ShareSDK callbacks post message codes
 * through UIHandler to handleMessage for toasts, while onComplete(Platform, ...) sends the
 * collected openid, nickname and avatar to threeLogin, whose reply either completes login or opens
 * the binding screen.
 */
package com.alsavo.usend.login;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.mob.tools.utils.UIHandler;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.SendMessageUtils;
import com.alsavo.cropproduct.alsavo_frame.util.AppManager;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.base.Config;
import com.alsavo.usend.home.BindingCallAty;
import com.alsavo.usend.home.HomeAty;
import com.alsavo.usend.http.Member;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both the ShareSDK action listener and the UIHandler callback, so platform results
 * reach the views only as message codes handled in handleMessage.
 */
public class LoginAty extends BaseAty implements Handler.Callback, PlatformActionListener {
    /**
     * Posted when authorization fails for any reason other than a missing WeChat client;
     * handleMessage then toasts the exception name stored in errorName.
     */
    private static final int MSG_PLATFORM_ERROR = 7;
    /**
     * Message codes posted through UIHandler and matched in handleMessage; they only need to be
     * distinct from each other.
     */
    private static final int WechatClientNotExist = 6;
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_USERID_FOUND = 1;
    @ViewInject(R.id.tv_sendMsg)
    private Button tv_sendMsg;
    @ViewInject(R.id.et_telphone)
    private EditText et_telphone;
    @ViewInject(R.id.et_pwd_account)
    private EditText et_pwd_account;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_msg_pwd)
    private EditText et_msg_pwd;
    @ViewInject(R.id.layout_sms)
    private LinearLayout layout_sms;
    @ViewInject(R.id.layout_pwd)
    private LinearLayout layout_pwd;
    @ViewInject(R.id.tv_findpwd)
    private TextView tv_findpwd;
    @ViewInject(R.id.tv_reg)
    private TextView tv_reg;
    @ViewInject(R.id.tv_login)
    private Button tv_login;
    @ViewInject(R.id.sms_view)
    private View sms_view;
    @ViewInject(R.id.pwd_view)
    private View pwd_view;
    @ViewInject(R.id.tv_login_sms)
    private TextView tv_login_sms;
    @ViewInject(R.id.tv_login_pwd)
    private TextView tv_login_pwd;
    SendMessageUtils sendMessageUtils;
    /**
     * Platform code passed to threeLogin: "1" is QQ, "2" WeChat and "3" Sina Weibo. The icon click
     * sets it before authorize, and onComplete checks for "2" to choose unionid.
     */
    private String type = "";
    /**
     * openid and nickname are filled in onComplete(Platform, ...) just before threeLogin is
     * called.
     */
    private String openid = "";
    private String nickname = "";
    private String head_pic;
    private String errorName;
    /**
     * True while the SMS tab is active; it starts true, so SMS login is the default mode.
     */
    private boolean is_MsgLogin = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_login;
    }

    @Override
    protected void initialized() {

        // Countdown on the send-code button running 60000 ms in 1000 ms ticks, which is 60
        // one-second steps. It is started only in onComplete when the sendVerify reply arrives,
        // not on the click.
        sendMessageUtils = new SendMessageUtils(60000, 1000, tv_sendMsg);
        tv_sendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty phone number is the only check before requesting a code with the
                // "login" purpose.
                if (TextUtils.isEmpty(et_telphone.getText().toString())) {
                    showToast("请输入手机号");
                } else {
                    Member.g().sendVerify(et_telphone.getText().toString(), "login", LoginAty.this);
                    showProgressDialog();
                }
            }
        });
        tv_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(RegisterAty.class, null);
            }
        });
        tv_findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(FindPwdAty.class, null);
            }
        });
        tv_login_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting the SMS tab turns its text black and shows its underline. The password
                // inputs are hidden with GONE so they take no space.
                is_MsgLogin = true;
                tv_login_sms.setTextColor(Color.BLACK);
                tv_login_pwd.setTextColor(Color.GRAY);
                sms_view.setVisibility(View.VISIBLE);
                pwd_view.setVisibility(View.INVISIBLE);
                layout_sms.setVisibility(View.VISIBLE);
                layout_pwd.setVisibility(View.GONE);
            }
        });
        tv_login_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_MsgLogin = false;
                tv_login_sms.setTextColor(Color.GRAY);
                tv_login_pwd.setTextColor(Color.BLACK);
                pwd_view.setVisibility(View.VISIBLE);
                sms_view.setVisibility(View.INVISIBLE);
                layout_sms.setVisibility(View.GONE);
                layout_pwd.setVisibility(View.VISIBLE);

            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each mode checks its two fields in order and stops at the first empty one; for
                // example, an empty phone shows its toast before the code field is checked. The
                // request is sent and the dialog shown only when both fields are filled.
                if (is_MsgLogin) {//短信登录
                    if (TextUtils.isEmpty(et_telphone.getText().toString())) {
                        showToast("请输入手机号");
                    } else if (TextUtils.isEmpty(et_msg_pwd.getText().toString())) {
                        showToast("请输入短信验证码");
                    } else {
                        Member.g().smsLogin(et_telphone.getText().toString(), et_msg_pwd.getText().toString(), LoginAty.this);
                        showProgressDialog();

                    }
                } else {
                    if (TextUtils.isEmpty(et_pwd_account.getText().toString())) {
                        showToast("请输入登录账号");
                    } else if (TextUtils.isEmpty(et_password.getText().toString())) {
                        showToast("请输入密码");
                    } else {
                        Member.g().login(et_pwd_account.getText().toString(), et_password.getText().toString(), LoginAty.this);
                        showProgressDialog();

                    }

                }

            }
        });
        findViewById(R.id.img_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each third-party icon shows the progress dialog, records its platform code in
                // type and starts authorize. handleMessage dismisses the dialog for each user-info
                // outcome.
                showProgressDialog();
                type = "1";
                authorize(ShareSDK.getPlatform(QQ.NAME));
            }
        });
        findViewById(R.id.img_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                type = "2";
                authorize(ShareSDK.getPlatform(Wechat.NAME));
            }
        });
        findViewById(R.id.img_wb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                type = "3";
                authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
            }
        });
    }


    @Override
    protected void requestData() {

    }

    /**
     * Branches on substrings of the request URL. The checks are separate ifs, not else-ifs, so a
     * URL that matches more than one branch runs each of them.
     */
    @Override
    public void onComplete(String url, String response, String message, Map<String, String> map) {
        super.onComplete(url, response, message, map);
        if (url.contains("sendVerify")) {
            showToast(message);
            sendMessageUtils.start();
        }
        // Password and SMS login share this path. The response's data object becomes the
        // application's user info and login state is set. Every activity tracked by AppManager is
        // then closed before HomeAty starts, and this screen finishes.
        if (url.contains("login") || url.contains("smsLogin")) {
            showToast(message);
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(response);
            WeApplication.getInstance().setUserInfo(JSONUtils.parseKeyAndValueToMap(data.get("data")));
            Config.setLoginState(true);
            AppManager.getInstance().killAllActivity();
            startActivity(HomeAty.class, null);
            finish();
        }
        // The third-party reply is acted on only when map's code is "1". An is_bind_account of "1"
        // completes login; any other value hands bind_id to BindingCallAty and leaves this screen
        // open.
        if (url.contains("Member/threeLogin") && map.get("code").equals("1")) {
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            if (data.get("is_bind_account").equals("1")) {
                // Token, member id, avatar and nickname are kept in preferences under token, m_id,
                // head and nickname, besides the in-memory user info.
                PreferencesUtils.putString(LoginAty.this, "token", data.get("token"));
                PreferencesUtils.putString(LoginAty.this, "m_id", data.get("m_id"));
                PreferencesUtils.putString(LoginAty.this, "head", data.get("head_pic"));
                PreferencesUtils.putString(LoginAty.this, "nickname", data.get("nickname"));
                WeApplication.getInstance().setUserInfo(data);
                Map<String, String> user_data = new HashMap<>();
                user_data.put("head_pic", data.get("head_pic"));
                user_data.put("m_id", data.get("m_id"));
                user_data.put("token", data.get("token"));
                user_data.put("nickname", data.get("nickname"));
                Config.setLoginState(true);
                AppManager.getInstance().killAllActivity();
                startActivity(HomeAty.class, null);
                finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("bind_id", data.get("bind_id"));
                startActivity(BindingCallAty.class, bundle);
            }
        }
    }

    /**
     * When ShareSDK already holds a valid authorization with a user id, a MSG_USERID_FOUND toast
     * is posted and the cached icon is kept. The flow still continues, because showUser always
     * runs and its ACTION_USER_INFOR callbacks decide the result.
     */
    private void authorize(Platform plat) {
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                head_pic = plat.getDb().getUserIcon();
            }
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * Each code dismisses the progress dialog and shows one toast. The WeChat and generic platform
     * errors are split by onError before they are posted.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USERID_FOUND: {

                removeProgressDialog();

                showToast("用户信息已存在，正在跳转登录操作…");

            }
            break;
            case MSG_LOGIN: {

                removeProgressDialog();
                showToast("登录中...");

            }
            break;
            case MSG_AUTH_CANCEL: {

                removeProgressDialog();
                showToast("授权操作已取消");

            }
            break;
            case MSG_AUTH_ERROR: {

                removeProgressDialog();
                showToast("授权失败…");

            }
            break;
            case MSG_AUTH_COMPLETE: {

                removeProgressDialog();

                showToast("授权成功，正在跳转登录操作…");

            }
            break;
            case WechatClientNotExist: {
                removeProgressDialog();
                showToast("微信客户端未安装！");
            }
            break;
            case MSG_PLATFORM_ERROR: {
                removeProgressDialog();
                // errorName is set in onError before MSG_PLATFORM_ERROR is posted, so it holds the
                // simple class name of the error.
                showToast(errorName);
            }
            break;
        }
        return false;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only user-info results are used; callbacks for any other action are ignored here.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            // openid defaults to the platform user id. It is replaced by the unionid entry only
            // for WeChat (type "2").
            openid = platform.getDb().getUserId();
            if (type.equals("2")) {
                openid = hashMap.get("unionid").toString();
            }
            nickname = platform.getDb().getUserName();
            head_pic = platform.getDb().getUserIcon();

            // The reply to this call is handled by the Member/threeLogin branch of onComplete(url,
            // ...).
            Member.g().threeLogin(openid, head_pic, nickname, type, this);
        }
    }

    /**
     * The exception's simple class name is compared with WechatClientNotExistException to choose
     * the missing-WeChat toast; any other class name becomes the toast text itself. The stack
     * trace is printed for every action, including ones that post no message.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (action == Platform.ACTION_USER_INFOR) {
            errorName = throwable.getClass().getSimpleName();
            if (errorName.equals("WechatClientNotExistException")) {
                UIHandler.sendEmptyMessage(WechatClientNotExist, this);
            } else {
                UIHandler.sendEmptyMessage(MSG_PLATFORM_ERROR, this);
            }
        }
        throwable.printStackTrace();
    }

    /**
     * Only a cancelled user-info request posts MSG_AUTH_CANCEL, which closes the dialog and toasts
     * the cancellation.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
        }
    }
}
