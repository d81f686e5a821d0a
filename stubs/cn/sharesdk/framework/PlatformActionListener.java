/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.framework.PlatformActionListener (Mob's SDK is not
 * served here): how a Platform reports the end of an action (authorize, showUser, share).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
