/*
 * Shows the referral screen. On load it sends two requests, one for the user's invite details and
 * one for share content, and both replies come back through the string-keyed onComplete, which
 * tells them apart by a substring of the request URL. The invite reply fills the two description
 * texts and draws a QR image of the invite link. The share reply fills the share URL, title and
 * image fields. Pressing the recommend button opens a bottom popup whose buttons, wired in
 * getChildView, build ShareSDK share parameters from those fields and then dismiss the popup; a
 * share sent before the share reply arrives uses the empty-string defaults.
 */
package com.alsavo.usend.home;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.alsavo.usend.http.Member;
import com.alsavo.usend.http.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe :推荐奖励
 */

public class RecommendAty extends BaseAty implements PlatformActionListener, CommonPopupWindow.ViewInterface {

    /**
     * Filled by xUtils view injection from the given ids, so these stay null until that injection
     * has run.
     */
    @ViewInject(R.id.im_qr)
    private ImageView im_qr;
    @ViewInject(R.id.tv_member_desc)
    private TextView tv_member_desc;
    @ViewInject(R.id.tv_delivery_desc)
    private TextView tv_delivery_desc;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Built by showPop and read by every share button's handler to dismiss itself, so those
     * handlers only run while an instance built there exists.
     */
    private CommonPopupWindow commonPopupWindow;
    private String invite_link = "";//二维码生成内容-生成图片的地址
    private String invite_member_desc = "";//会员推广文字
    private String invite_delivery_desc = "";//配送员推广文字
    /**
     * The three user_share_* fields are set only when the share reply has code "1". Each share
     * button reads them when it is clicked, not when the popup is built, so a late reply still
     * reaches the next click.
     */
    private String user_share_url = "";//分享地址
    private String user_share_title = "";
    private String user_share_img = "";//分享图片

    /**
     * Only btn_request is bound by the annotation, so this switch has a single live case.
     */
    @OnClick({R.id.btn_request})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_request://立即推荐

                // The pressed button is passed in only as the anchor the popup is shown against.
                showPop(view);

                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_recommend;
    }

    @Override
    protected void initialized() {
        tv_title.setText("推荐奖励");
    }

    @Override
    protected void requestData() {
        // Both calls pass this activity as the callback, so their replies arrive in onComplete
        // below; a progress dialog is shown after each one.
        Member.g().myInvite(this);
        showProgressDialog();
        Messages.share(this);
        showProgressDialog();
    }

    private void showPop(View view) {
        // A new popup is built only when none exists or the last one is no longer showing, so a
        // second tap while it is up does nothing; a closed instance is replaced rather than shown
        // again.
        if (commonPopupWindow == null || !commonPopupWindow.isShowing()) {
            // setViewOnclickListener hands this activity in as the ViewInterface, which is how
            // getChildView gets the inflated dialog_share view to wire its buttons.
            commonPopupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.dialog_share)
                    .setBackGroundLevel(0.7f)
                    .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_animbottom)
                    .setViewOnclickListener(RecommendAty.this, 0)
                    .create();
            commonPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }


    @Override
    public void onComplete(String requestUrl, String jsonStr, String message, Map<String, String> data) {
        super.onComplete(requestUrl, jsonStr, message, data);
        // The invite branch reads its fields without checking the reply code, whereas the share
        // branch below applies only when code equals "1".
        if (requestUrl.contains("myInvite")) {
            // The "data" entry holds a nested JSON string, which is parsed into a new map that
            // replaces the parameter for the rest of this method.
            data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
            invite_link = data.get("invite_link");
            invite_member_desc = data.get("invite_member_desc");
            invite_delivery_desc = data.get("invite_delivery_desc");
            tv_member_desc.setText(data.get("invite_member_desc"));
            tv_delivery_desc.setText(data.get("invite_delivery_desc"));

            // Both size arguments are half the screen width, so on a 1080-pixel-wide screen the QR
            // bitmap is requested at 540 by 540.
            im_qr.setImageBitmap(ToolKit.generateBitmap(data.get("invite_link"), ToolKit.getScreenWidth(this) / 2, ToolKit.getScreenWidth(this) / 2));
        }

        // Checked separately from the first branch, so a URL containing both substrings would run
        // both.
        if (requestUrl.contains("share")) {
            if (data.get("code").equals("1")) {
                data = JSONUtils.parseKeyAndValueToMap(data.get("data"));
                user_share_url = data.get("user_share_url");
                user_share_title = data.get("user_share_title");
                user_share_img = data.get("user_share_img");
            }
        }
    }

    /**
     * ShareSDK callbacks for the WeChat, QQ and QZone shares, which register this activity as
     * their listener; all three bodies are empty, so those shares show nothing on screen when they
     * finish, fail or are cancelled.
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

    @Override
    public void getChildView(View view, int layoutResId, int position) {
        switch (layoutResId) {
            case R.layout.dialog_share:
                view.findViewById(R.id.share_be_cancel_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_pyq_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both WeChat targets first check that the client is installed and toast
                        // otherwise; the popup is dismissed on either path.
                        if (ToolKit.isWeixinAvilible(RecommendAty.this)) {
                            Platform platform_wxMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                            sp.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
                            // For Moments the fixed string is the title and the server's share
                            // title becomes the body text.
                            sp.setTitle("优送分享");
                            sp.setText(user_share_title);
                            sp.setUrl(user_share_url);
                            sp.setImageUrl(user_share_img);  //网友点进链接后，可以看到图片
                            platform_wxMoments.setPlatformActionListener(RecommendAty.this); // 设置分享事件回调
                            // 执行图文分享
                            platform_wxMoments.share(sp);
                        } else {
                            Toast.makeText(RecommendAty.this, "请下载并安装微信客户端!", Toast.LENGTH_SHORT).show();
                        }
                        commonPopupWindow.dismiss();
                    }
                });
                view.findViewById(R.id.share_to_wechar_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ToolKit.isWeixinAvilible(RecommendAty.this)) {
                            Platform platform_wxFriend = ShareSDK.getPlatform(Wechat.NAME);
                            Wechat.ShareParams sp = new Wechat.ShareParams();
                            sp.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
                            // The friend share differs from the Moments share only in the platform
                            // used and this fixed title.
                            sp.setTitle("优送");
                            sp.setUrl(user_share_url);
                            sp.setText(user_share_title);
                            sp.setImageUrl(user_share_img);  //网友点进链接后，可以看到图片
                            platform_wxFriend.setPlatformActionListener(RecommendAty.this); // 设置分享事件回调
                            // 执行分享
                            platform_wxFriend.share(sp);

                        } else {
                            Toast.makeText(RecommendAty.this, "请下载并安装微信客户端!", Toast.LENGTH_SHORT).show();
                        }
                        commonPopupWindow.dismiss();

                    }
                });
                //分享给QQ好友
                view.findViewById(R.id.share_to_qq_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The QQ share has no installed-client check. The share URL goes in as the
                        // title link, the server title as the title and the fixed string as the
                        // body; unlike the other shares, getPlatform here is also given the
                        // activity.
                        Platform platform_qqFriend = ShareSDK.getPlatform(RecommendAty.this, QQ.NAME);
                        QQ.ShareParams sp = new QQ.ShareParams();
                        sp.setTitleUrl(user_share_url);
                        sp.setImageUrl(user_share_img);
                        sp.setTitle(user_share_title);
                        sp.setText("优送分享");

                        // 设置分享事件回调
                        platform_qqFriend.setPlatformActionListener(RecommendAty.this);
                        // 执行分享
                        platform_qqFriend.share(sp);
                        commonPopupWindow.dismiss();

                    }
                });
                view.findViewById(R.id.share_to_qzone_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The QZone share sets no image, and the share URL serves as both the
                        // title link and the site link.
                        QZone.ShareParams sp = new QZone.ShareParams();
                        sp.setTitle("优送分享");
                        sp.setTitleUrl(user_share_url);  //  标题的超链接
                        sp.setText(user_share_title);
                        sp.setSite("优送");
                        sp.setSiteUrl(user_share_url);
                        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                        qzone.setPlatformActionListener(RecommendAty.this);
                        qzone.share(sp);
                        commonPopupWindow.dismiss();

                    }
                });
                view.findViewById(R.id.share_to_sine_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Weibo is shared in two steps: authorize first, then post from this
                        // listener's onComplete when the action is ACTION_AUTHORIZING. Because
                        // this listener is its own, errors and cancels here do toast, unlike the
                        // other shares.
                        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        platform.setPlatformActionListener(new PlatformActionListener() {
                            @Override
                            public void onError(Platform arg0, int arg1, Throwable arg2) {
                                Toast.makeText(RecommendAty.this, "分享失败!", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(Platform arg0, int action, HashMap<String, Object> arg2) {
                                if (action == Platform.ACTION_AUTHORIZING) {
                                    SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
                                    // Prefix, title and URL are joined with no separator between
                                    // the last two, so title "T" and URL "u" post the text
                                    // "优送-Tu".
                                    shareParams.setText("优送-" + user_share_title + user_share_url);
                                    platform.share(shareParams);
                                } else {
                                    // The share's own completion: Weibo has confirmed the post.
                                    Toast.makeText(RecommendAty.this, "分享成功", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel(Platform arg0, int arg1) {
                                Toast.makeText(RecommendAty.this, "取消分享", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // authorize starts the flow and the popup is dismissed at once, before any
                        // callback, so the toasts above appear after it has closed.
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
