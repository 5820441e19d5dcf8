/* Stand-in for the analytics SDK's emptiness check of reported data. */
package cn.jiguang.analytics.android.c.d;

import org.json.JSONArray;
import org.json.JSONObject;

public class b {
    public static boolean a(Object value) {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() == 0;
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).length() == 0;
        }
        return value == null || value.toString().isEmpty();
    }
}
