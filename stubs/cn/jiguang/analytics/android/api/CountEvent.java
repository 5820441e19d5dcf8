/* Stand-in for the analytics SDK's count event. */
package cn.jiguang.analytics.android.api;

public class CountEvent extends Event {
    public CountEvent(String eventId) {
        super("count");
        put(json, "event_id", eventId);
    }
}
