package com.pelrizo.droidlib.base;

import android.app.Application;

/**
 * 应用的基类，子类在onCreate中完成各自的初始化
 */
public class BaseApplication extends Application {
}
