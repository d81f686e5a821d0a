package com.alsavo.usend.base;

import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.alsavo.cropproduct.alsavo_frame.util.PreferencesUtils;

import java.util.HashMap;

/**
 * The login state, kept in the preferences so it survives a restart of the app. Logging out
 * (false) also drops the member's info, token and member id.
 */
public class Config {

    private static final String KEY_LOGIN = "is_login";

    public static boolean isLogin() {
        return "1".equals(PreferencesUtils.getString(WeApplication.getInstance(), KEY_LOGIN, "0"));
    }

    public static void setLoginState(boolean login) {
        PreferencesUtils.putString(WeApplication.getInstance(), KEY_LOGIN, login ? "1" : "0");
        if (!login) {
            WeApplication.getInstance().setUserInfo(new HashMap<String, String>());
        }
    }
}
