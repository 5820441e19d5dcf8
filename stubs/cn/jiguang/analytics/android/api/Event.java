/* Stand-in for the analytics SDK's event: a type, its own fields and the caller's key-values. */
package cn.jiguang.analytics.android.api;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {
    final JSONObject json = new JSONObject();
    private final JSONObject extra = new JSONObject();

    Event(String type) {
        put(json, "event_type", type);
        put(json, "extra", extra);
    }

    public void addKeyValue(String key, String value) {
        put(extra, key, value);
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
