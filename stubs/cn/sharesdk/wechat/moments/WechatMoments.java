/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.wechat.moments.WechatMoments (WeChat moments; Mob's SDK is not served here): its NAME and
 * ShareParams; the behaviour is Platform's. Without the app it answers onError with
 * WechatClientNotExistException.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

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
        return new cn.sharesdk.wechat.utils.WechatClientNotExistException();
    }
}
