/*
 * Shown after an order is placed. It fetches share content in requestData and keeps the URL, title
 * and image from the response. The share button opens a bottom popup, and CommonPopupWindow calls
 * back into getChildView to wire one click handler per share target. Each target builds its own
 * parameters from the three stored fields and dismisses the popup after starting the share. The
 * WeChat, QQ and QZone shares report to the class's empty PlatformActionListener methods. Sina
 * Weibo uses its own listener that authorizes first and then shares.
 */
package com.alsavo.usend.home;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.alsavo.cropproduct.alsavo_frame.tool.CommonPopupWindow;
import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.ToolKit;
import com.alsavo.usend.R;
import com.alsavo.usend.base.BaseAty;
import com.alsavo.usend.http.Messages;

import java.util.HashMap;
import java.util.Map;

public class DownOrderSuccess extends BaseAty implements CommonPopupWindow.ViewInterface, PlatformActionListener{

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private CommonPopupWindow commonPopupWindow;

    /**
     * These three fields stay at their initial values until the share response arrives. A share
     * started earlier sends those values.
     */
    private String user_share_url="";
    private String user_share_title="";
    private String user_share_img="";

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_down_order_success;
    }

    @Override
    protected void initialized() {
        tv_title.setText("下单成功");
    }

    @Override
    protected void requestData() {
        // The only request this screen sends. Its response is handled by the String-based
        // onComplete.
        Messages.share(this);
    }

    @Override
    @OnClick({R.id.imageButton,R.id.tv_share})
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageButton:
                // The order list is opened and this screen is closed, so back does not return to
                // it.
                startActivity(OrderAty.class,null);
                finish();
                break;
            case R.id.tv_share:
                showPop(v);
                break;
        }
    }

    @Override
    public void onComplete(String url, String json, String message, Map<String, String> map) {
        super.onComplete(url, json, message, map);
        // No URL check is made, so every response is read as the share response. "data" is parsed
        // as a flat key/value object.
        if (map.get("code").equals("1")) {
            Map<String, String> share = JSONUtils.parseKeyAndValueToMap(map.get("data"));
            user_share_url = share.get("user_share_url");
            user_share_title =share.get("user_share_title");
            user_share_img = share.get("user_share_img");
        }
    }
    /**
     * Receives results for the WeChat, WeChat Moments, QQ and QZone shares. It does nothing, so
     * those shares give no feedback here.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 分享pop
     *
     * @param view
     */
    private void showPop(View view) {
        // A new popup is built only when none is showing, so repeated taps do not stack popups.
        // Each build passes this activity as the view interface, which triggers getChildView.
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            commonPopupWindow = new CommonPopupWindow.Builder(DownOrderSuccess.this)
                    .setView(R.layout.dialog_share)
                    .setBackGroundLevel(0.7f)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(DownOrderSuccess.this, 0)
                    .create();
            commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId, int position) {
        // CommonPopupWindow passes the inflated layout id. Only dialog_share is wired here.
        switch (layoutResId) {
            case R.layout.dialog_share:
                view.findViewById(R.id.share_be_cancel_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_pyq_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //朋友圈
                        if (ToolKit.isWeixinAvilible(DownOrderSuccess.this)) {
                            Platform platform_wxMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                            sp.setShareType(Platform.SHARE_WEBPAGE);
                            sp.setTitle("优送分享");
                            sp.setUrl(user_share_url);
                            sp.setText(user_share_title);
                            sp.setImageUrl(user_share_img);
                            platform_wxMoments.setPlatformActionListener(DownOrderSuccess.this); // 设置分享事件回调
                            // 执行图文分享
                            platform_wxMoments.share(sp);
                        } else {
                            Toast.makeText(DownOrderSuccess.this, "请下载并安装微信客户端!", Toast.LENGTH_SHORT).show();
                        }
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_wechar_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ToolKit.isWeixinAvilible(DownOrderSuccess.this)) {
                            Platform platform_wxFriend = ShareSDK.getPlatform(Wechat.NAME);
                            Wechat.ShareParams sp = new Wechat.ShareParams();
                            sp.setShareType(Platform.SHARE_WEBPAGE);
                            sp.setTitle("优送分享");
                            sp.setUrl(user_share_url);
                            sp.setText(user_share_title);
                            sp.setImageUrl(user_share_img);
                            platform_wxFriend.setPlatformActionListener(DownOrderSuccess.this); // 设置分享事件回调
                            // 执行图文分享
                            platform_wxFriend.share(sp);
                        } else {
                            Toast.makeText(DownOrderSuccess.this, "请下载并安装微信客户端!", Toast.LENGTH_SHORT).show();
                        }
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_qq_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            Platform platform_qqFriend = ShareSDK.getPlatform(DownOrderSuccess.this, QQ.NAME);
                            QQ.ShareParams sp = new QQ.ShareParams();
                            // For QQ the link goes in the title URL, not in setUrl as with WeChat.
                            sp.setTitleUrl(user_share_url);
                            sp.setImageUrl(user_share_img);
                            sp.setTitle("优送分享");
                            sp.setText(user_share_title);
                            platform_qqFriend.setPlatformActionListener(DownOrderSuccess.this); // 设置分享事件回调
                            // 执行图文分享
                            platform_qqFriend.share(sp);
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_qzone_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // No image is set for QZone. The share URL serves both as the title
                            // link and as the site URL.
                            QZone.ShareParams sp1 = new QZone.ShareParams();
                            sp1.setTitle("优送分享");  //分享标题
                            sp1.setTitleUrl(user_share_url); // 标题的超链接
                            sp1.setText(user_share_title);   //分享文本
                            sp1.setSite("优送");  //发布分享的网站名称
                            sp1.setSiteUrl(user_share_url);   //发布分享网站的地址

                            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                            qzone.setPlatformActionListener(DownOrderSuccess.this); // 设置分享事件回调
                            // 执行图文分享
                            qzone.share(sp1);
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_sine_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The platform is final so the listener can call share on it after
                        // authorization.
                        final Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                Toast.makeText(DownOrderSuccess.this, "分享失败!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(Platform authorizedPlatform, int action, HashMap<String, Object> hashMap) {
                                // The first onComplete follows authorize(). The share is sent from
                                // there, and its own completion reaches the else branch and shows
                                // the success toast.
                                if (action == Platform.ACTION_AUTHORIZING) {
                                    SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
                                    // The text joins the prefix, title and URL with nothing
                                    // between title and URL, for example title "T" and URL "U"
                                    // give "优送-TU".
                                    shareParams.setText("优送-"+user_share_title+user_share_url);
                                    platform.share(shareParams);
                                } else {
                                    Toast.makeText(DownOrderSuccess.this, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Toast.makeText(DownOrderSuccess.this, "取消分享", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Only authorization starts here. The actual share is sent from the
                        // listener above.
                        platform.authorize();
                        commonPopupWindow.dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
}
