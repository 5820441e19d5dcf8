package com.pelrizo.droidlib.util;

/**
 * 系统配置
 */
public class SystemConfig {
    /**
     * 是否为调试模式，由应用在启动时设置
     */
    public static boolean DEBUG = false;
}
