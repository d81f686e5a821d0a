/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.sina.weibo.SinaWeibo (Sina Weibo; Mob's SDK is not served here): its NAME and
 * ShareParams; the behaviour is Platform's. Without the app it answers onError with
 * SinaWeiboClientNotExistException.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
        public ShareParams() {
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Throwable clientNotExist() {
        return new cn.sharesdk.sina.weibo.SinaWeiboClientNotExistException();
    }
}
