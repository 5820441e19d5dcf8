/*
 * At application start, after base setup, copies the build's debug flag into SystemConfig and tags
 * ULog output with the package name.
 */
package com.pelrizo.android.rn;

import com.pelrizo.droidlib.base.BaseApplication;
import com.pelrizo.droidlib.util.SystemConfig;
import com.pelrizo.droidlib.util.ULog;

/**
 *
 * 继承基本的BaseApplication，在onCreate中实例化一次性对象
 */
public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SystemConfig.DEBUG = BuildConfig.DEBUG;
        //ULog初始化
        ULog.TAG = this.getPackageName();
    }
}
