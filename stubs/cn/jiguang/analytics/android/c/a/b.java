/* Stand-in for the analytics SDK's log: a debug, b info, e warning, f error. */
package cn.jiguang.analytics.android.c.a;

import android.util.Log;

public class b {
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void f(String tag, String msg) {
        Log.e(tag, msg);
    }
}
