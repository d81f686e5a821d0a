/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.framework.ShareSDK (Mob's SDK is not served here),
 * and the stand-in's platform registry. getPlatform gives the named platform (Wechat,
 * WechatMoments, QQ, QZone, SinaWeibo). By default the phone has none of the platforms' apps, so
 * every authorize, showUser and share answers onError (see Platform).
 *
 * FOR TESTS ONLY: setSignedInUser(platformName, id, name, icon) makes the phone have that
 * platform's app signed in as that user (a null id takes the app away again and forgets the
 * app's authorization); setSignedInUser(platformName, id, name, icon, unionid) also gives the
 * unionid that WeChat's user info holds beside the app's own id; getShareLog() lists every share
 * asked for, in order, as "PLATFORM_NAME {param=value, ...}". The app itself never calls these.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    /** Platform name -> {id, name, icon} of the user signed into that platform's app. */
    private static final Map<String, String[]> signedInUsers = new HashMap<>();
    /** Platform name -> {id, name, icon} the app got through authorize or showUser. */
    private static final Map<String, String[]> authorizedUsers = new HashMap<>();
    private static final List<String> shareLog = new ArrayList<>();

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        // Nothing to set up: the stand-in keeps no per-app state.
    }

    public static Platform getPlatform(String name) {
        return Platform.create(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return Platform.create(name);
    }

    /** For tests only: see the comment at the top of this file. */
    public static synchronized void setSignedInUser(String platformName, String id, String name, String icon) {
        if (id == null) {
            signedInUsers.remove(platformName);
            authorizedUsers.remove(platformName);
        } else {
            signedInUsers.put(platformName, new String[]{id, name, icon});
        }
    }

    /** For tests only: see the comment at the top of this file. */
    public static synchronized void setSignedInUser(String platformName, String id, String name, String icon, String unionid) {
        signedInUsers.put(platformName, new String[]{id, name, icon, unionid});
    }

    /** For tests only: see the comment at the top of this file. */
    public static synchronized List<String> getShareLog() {
        return new ArrayList<>(shareLog);
    }

    static synchronized String[] signedInUser(String platformName) {
        return signedInUsers.get(platformName);
    }

    static synchronized String[] authorizedUser(String platformName) {
        return authorizedUsers.get(platformName);
    }

    static synchronized void authorized(String platformName, String[] user) {
        authorizedUsers.put(platformName, user);
    }

    static synchronized void logShare(String entry) {
        shareLog.add(entry);
    }
}
