/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.framework.Platform (Mob's SDK is not served here).
 * authorize(), showUser(account) and share(params) answer the platform action listener
 * afterwards on the main thread. When the phone has the platform's app signed in (only a test
 * can arrange that: ShareSDK.setSignedInUser) they answer onComplete: authorize with
 * ACTION_AUTHORIZING, showUser with ACTION_USER_INFOR and a map {id, nickname, icon} (plus
 * WeChat's unionid when the test gave one), both
 * remembering the user in getDb(); share with ACTION_SHARE. Otherwise, as on a phone without the
 * app, they answer onError with the platform's "client does not exist" exception. Every share
 * is written to ShareSDK.getShareLog() either way. isAuthValid() tells whether the app has the
 * user from an earlier authorize or showUser.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    /** Share content; the platforms' ShareParams extend it. */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<>();

        public ShareParams() {
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        @Override
        public String toString() {
            return new java.util.TreeMap<>(params).toString();
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    protected Platform() {
    }

    static Platform create(String name) {
        switch (name) {
            case "Wechat":
                return new cn.sharesdk.wechat.friends.Wechat();
            case "WechatMoments":
                return new cn.sharesdk.wechat.moments.WechatMoments();
            case "QQ":
                return new cn.sharesdk.tencent.qq.QQ();
            case "QZone":
                return new cn.sharesdk.tencent.qzone.QZone();
            case "SinaWeibo":
                return new cn.sharesdk.sina.weibo.SinaWeibo();
            default:
                throw new IllegalArgumentException("no platform " + name);
        }
    }

    public abstract String getName();

    /** The error a phone without this platform's app gives. */
    protected abstract Throwable clientNotExist();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return new PlatformDb(getName());
    }

    public boolean isAuthValid() {
        return ShareSDK.authorizedUser(getName()) != null;
    }

    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        String[] user = ShareSDK.signedInUser(getName());
        if (user != null) {
            ShareSDK.authorized(getName(), user);
        }
        answer(ACTION_AUTHORIZING, user, new HashMap<String, Object>());
    }

    public void showUser(String account) {
        String[] user = ShareSDK.signedInUser(getName());
        HashMap<String, Object> res = new HashMap<>();
        if (user != null) {
            ShareSDK.authorized(getName(), user);
            res.put("id", user[0]);
            res.put("nickname", user[1]);
            res.put("icon", user[2]);
            if (user.length > 3) {
                res.put("unionid", user[3]);
            }
        }
        answer(ACTION_USER_INFOR, user, res);
    }

    public void share(ShareParams params) {
        ShareSDK.logShare(getName() + " " + params);
        answer(ACTION_SHARE, ShareSDK.signedInUser(getName()), new HashMap<String, Object>());
    }

    private void answer(final int action, final String[] user, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    l.onComplete(Platform.this, action, res);
                } else {
                    l.onError(Platform.this, action, clientNotExist());
                }
            }
        });
    }
}
