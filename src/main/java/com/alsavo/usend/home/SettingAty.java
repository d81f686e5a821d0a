/*
 * Shows the settings screen: a title, the signed-in user's nickname and round avatar, the app's
 * cache size, and a set of entries that each open another screen or run an action. Layout and view
 * binding come from BaseAty and the @ViewInject fields. initialized sets the title, requestData
 * fills the cache label once, and onResume refreshes the user block every time the screen returns
 * to the front. A single onClick handler, bound to eight view ids, routes each tap by id, and the
 * logout and cache entries first ask for confirmation in a dialog.
 */
package com.alsavo.usend.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.tool.GlideCircleTransform;
import com.alsavo.cropproduct.alsavo_frame.util.AppManager;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.base.Config;
import com.alsavo.usend.login.LoginAty;
import com.alsavo.usend.utils.cacheTool;

/**
 * 设置
 */
public class SettingAty extends BaseAty {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.img_head)
    private ImageView img_head;
    @ViewInject(R.id.tv_clear)
    private TextView tv_clear;

    //要展示的缓存总大小
    String cache = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_setting;
    }

    @Override
    protected void initialized() {
        tv_title.setText("设置");
    }

    @Override
    protected void requestData() {
        // The size string comes from cacheTool and is shown as is; it is computed only when
        // requestData runs, not on each resume.
        cache = cacheTool.caculateCacheSize(this);
        tv_clear.setText(cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading nickname and head_pic here rather than in initialized means edits made on
        // PersonalDataAty show as soon as the user comes back; both come from the user info map
        // held by WeApplication.
        tv_username.setText(WeApplication.getInstance().getUserInfo().get("nickname"));
        // GlideCircleTransform crops the loaded picture to a circle before it is placed in
        // img_head.
        Glide.with(this).load(WeApplication.getInstance().getUserInfo().get("head_pic")).bitmapTransform(new GlideCircleTransform(this)).into(img_head);
    }

    @Override
    @OnClick({R.id.rel_personal_data, R.id.tv_change_password, R.id.btn_logout, R.id.tv_about, R.id.tv_details,
            R.id.tv_clears, R.id.tv_feedback, R.id.tv_account})
    public void onClick(View v) {


        // Each case matches one id from the @OnClick list; an id with no case falls through the
        // switch and nothing happens.
        switch (v.getId()) {
            case R.id.tv_about:
                startActivity(AboutAty.class, null);
                break;
            case R.id.rel_personal_data:
                startActivity(PersonalDataAty.class, null);
                break;
            case R.id.tv_change_password:
                startActivity(ChangePasswordAty.class, null);
                break;
            case R.id.btn_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("退出登录").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The login flag is cleared before any screen closes, so whatever opens
                        // next sees the user as signed out.
                        Config.setLoginState(false);
                        // AppManager closes the activities it tracks, then LoginAty is started and
                        // this screen finished, so the login screen is where the user lands.
                        AppManager.getInstance().killAllActivity();
                        startActivity(LoginAty.class, null);
                        finish();
                    }
                }).create().show();
                break;
            case R.id.tv_clears://手机缓存清理
                //清除缓存的方法
                AlertDialog.Builder builders = new AlertDialog.Builder(this).setMessage("是否清除缓存？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cacheTool.cleanInternalCache(SettingAty.this);
                        // The label is set to a fixed 0KB rather than measured again after
                        // cleanInternalCache returns.
                        tv_clear.setText("0KB");
                    }
                }).setNegativeButton("取消", null);
                builders.show();
                break;
            case R.id.tv_account:
                startActivity(SafeConfirmAty.class,null);
                break;

            case R.id.tv_feedback:
                startActivity(FeedbackAty.class, null);
                break;
            case R.id.tv_details:
                try {
                    // The market scheme asks an installed app store to open the listing for this
                    // app, with the id taken from getPackageName.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("您的手机没有安装Android应用市场");
                    e.printStackTrace();
                }
                break;
        }
    }
}
