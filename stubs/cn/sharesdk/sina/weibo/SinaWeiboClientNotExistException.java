/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeiboClientNotExistException (Mob's SDK is not served here): the error a platform answers
 * when the phone does not have Sina Weibo's app.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeiboClientNotExistException extends Exception {

    public SinaWeiboClientNotExistException() {
        super("Sina Weibo client is not installed");
    }
}
