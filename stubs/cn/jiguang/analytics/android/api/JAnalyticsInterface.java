/*
 * Stand-in for the analytics SDK's entry point (a client of its maker's analytics servers, which
 * can't be had here). It hands its work to the app's scheduler h: the context at init, a
 * collector of events, and a report at start; d joins h to activity pauses and resumes.
 */
package cn.jiguang.analytics.android.api;

import android.content.Context;

import org.json.JSONArray;

import cn.jiguang.analytics.android.a.a;
import cn.jiguang.analytics.android.a.d;
import cn.jiguang.analytics.android.a.h;
import standin.Recorder;

public class JAnalyticsInterface {
    private static final EventCollector COLLECTOR = new EventCollector();

    public static void init(Context context) {
        h.b().a(context);
        h.b().a(COLLECTOR);
        new d(context);
        Recorder.record("JAnalyticsInterface.init");
        h.b().c();
    }

    /**
     * Only records it; the real call switches the SDK's debug logging.
     */
    public static void setDebugMode(boolean debug) {
        Recorder.record("JAnalyticsInterface.setDebugMode " + debug);
    }

    /**
     * Only records it; the real call turns on crash log reporting.
     */
    public static void initCrashHandler(Context context) {
        Recorder.record("JAnalyticsInterface.initCrashHandler");
    }

    public static void onEvent(Context context, Event event) {
        COLLECTOR.add(event);
    }

    /** Holds the events until h's next report takes them. */
    static final class EventCollector extends a {
        private JSONArray pending = new JSONArray();

        synchronized void add(Event event) {
            pending.put(event.json);
            Recorder.record("collector " + event.json);
        }

        @Override
        public synchronized Object a() {
            JSONArray data = pending;
            pending = new JSONArray();
            return data;
        }
    }
}
