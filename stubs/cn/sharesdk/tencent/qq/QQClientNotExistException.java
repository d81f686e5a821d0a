/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQClientNotExistException (Mob's SDK is not served here): the error a platform answers
 * when the phone does not have QQ's app.
 */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {

    public QQClientNotExistException() {
        super("QQ client is not installed");
    }
}
