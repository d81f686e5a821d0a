/*
 * Starts the app's outside services once per process when the Application is created, after the
 * base WeApplication's own setup: Umeng analytics, the Baidu map SDK, JPush with debug logging on,
 * ShareSDK and the Umeng common SDK.
 */
package com.alsavo.usend.base;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.alsavo.cropproduct.alsavo_frame.Application.WeApplication;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends WeApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
//        初始化百度地图
        SDKInitializer.initialize(this);
//        极光推送
        JPushInterface.setDebugMode(true);    // 设置开启日志,发布时请关闭日志
        // Runs after setDebugMode, so JPush logs from its start.
        JPushInterface.init(this);
//       初始化分享相关
        ShareSDK.initSDK(getApplicationContext());
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng",
                1, null);
    }

}
