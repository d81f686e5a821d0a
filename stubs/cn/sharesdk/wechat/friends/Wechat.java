/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.wechat.friends.Wechat (WeChat friends; Mob's SDK is not served here): its NAME and
 * ShareParams; the behaviour is Platform's. Without the app it answers onError with
 * WechatClientNotExistException.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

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
