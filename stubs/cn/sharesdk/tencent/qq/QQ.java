/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.tencent.qq.QQ (QQ; Mob's SDK is not served here): its NAME and
 * ShareParams; the behaviour is Platform's. Without the app it answers onError with
 * QQClientNotExistException.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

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
        return new cn.sharesdk.tencent.qq.QQClientNotExistException();
    }
}
