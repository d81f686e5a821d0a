/*
 * Stand-in for ShareSDK 2.x's cn.sharesdk.framework.PlatformDb (Mob's SDK is not served here):
 * the user the app got from a platform through authorize or showUser (nulls before that).
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    private String field(int index) {
        String[] user = ShareSDK.authorizedUser(platformName);
        return user == null ? null : user[index];
    }

    public String getUserId() {
        return field(0);
    }

    public String getUserName() {
        return field(1);
    }

    public String getUserIcon() {
        return field(2);
    }
}
