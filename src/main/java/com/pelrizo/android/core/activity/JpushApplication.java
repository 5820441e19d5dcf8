/*
 * Application subclass that, after the parent's startup, switches off debug logging for the push
 * and analytics SDKs and initializes push, analytics and the analytics crash handler.
 */
package com.pelrizo.android.core.activity;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.pelrizo.android.rn.MyApplication;

public class JpushApplication extends MyApplication{

    @Override
    public void onCreate() {
        super.onCreate();
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(false);
        // 初始化 JPush
        JPushInterface.init(this);

        JAnalyticsInterface.init(this);

        JAnalyticsInterface.setDebugMode(false);

        JAnalyticsInterface.initCrashHandler(this);

    }
}
