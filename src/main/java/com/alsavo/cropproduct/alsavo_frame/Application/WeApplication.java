package com.alsavo.cropproduct.alsavo_frame.Application;

import android.app.Application;

import com.alsavo.cropproduct.alsavo_frame.util.JSONUtils;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The running application, reachable from code that has no Context. It holds the logged-in
 * member's info (the data of the login reply). The info is kept in the preferences, so it
 * survives a restart of the app, and its "token" and "m_id" are also written under the
 * preference keys "token" and "m_id", where the requests and screens read them.
 */
public class WeApplication extends Application {

    private static final String KEY_USER_INFO = "user_info";

    private static WeApplication instance;
    private UserInfo userInfo;

    public static WeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userInfo = new UserInfo();
        userInfo.load(JSONUtils.parseKeyAndValueToMap(PreferencesUtils.getString(this, KEY_USER_INFO, "")));
    }

    /**
     * The member's info; empty when nobody is logged in. A put on it is saved at once.
     */
    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * Replaces the member's info and saves it; its "token" and "m_id" go to the preference keys
     * of those names (removed when the info has none, so an empty map logs the member out).
     */
    public void setUserInfo(Map<String, String> info) {
        userInfo.load(info);
        PreferencesUtils.putString(this, "token", userInfo.get("token"));
        PreferencesUtils.putString(this, "m_id", userInfo.get("m_id"));
    }

    /**
     * A map that writes itself to the preferences on every change made through put.
     */
    private class UserInfo extends HashMap<String, String> {

        void load(Map<String, String> info) {
            super.clear();
            if (info != null) {
                super.putAll(info);
            }
            save();
        }

        @Override
        public String put(String key, String value) {
            String old = super.put(key, value);
            save();
            return old;
        }

        private void save() {
            PreferencesUtils.putString(WeApplication.this, KEY_USER_INFO, new JSONObject(this).toString());
        }
    }
}
