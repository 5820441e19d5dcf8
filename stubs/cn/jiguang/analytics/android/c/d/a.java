/* Stand-in for the analytics SDK's permission check. */
package cn.jiguang.analytics.android.c.d;

import android.content.Context;
import android.content.pm.PackageManager;

public class a {
    public static boolean b(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
