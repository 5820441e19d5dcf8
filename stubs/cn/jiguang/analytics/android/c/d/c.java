/* Stand-in for the analytics SDK's string check. */
package cn.jiguang.analytics.android.c.d;

import android.text.TextUtils;

public class c {
    public static boolean a(String value) {
        return TextUtils.isEmpty(value);
    }
}
