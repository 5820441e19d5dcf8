/*
 * Logs errors under the shared TAG; a null message is logged as the text null.
 */
package com.pelrizo.droidlib.util;

import android.util.Log;

/**
 * 日志工具，TAG由应用在启动时设置
 */
public class ULog {
    public static String TAG = "ULog";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
