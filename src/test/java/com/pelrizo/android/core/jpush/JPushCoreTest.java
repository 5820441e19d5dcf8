/*
 * Checks the push and analytics calls made at application start and by the JPushCore and MyModule
 * methods, comparing Recorder's lines with the expected ones. recordsSince returns only the lines
 * added after a mark, so earlier tests' lines do not interfere.
 */
package com.pelrizo.android.core.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;

import com.pelrizo.droidlib.util.SystemConfig;
import com.pelrizo.droidlib.util.ULog;
import com.pelrizo.example.Example;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.analytics.android.a.h;
import cn.jiguang.api.JCoreInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import standin.Recorder;

/** Push and analytics as JpushApplication starts them and JPushCore and MyModule use them. */
@RunWith(RobolectricTestRunner.class)
public class JPushCoreTest {

    private static List<String> recordsSince(int mark) {
        List<String> records = Recorder.records();
        return records.subList(mark, records.size());
    }

    @Test
    public void appStartInitialisesPushAndAnalytics() {
        // The last five records must be exactly the start-up sequence, in this order, with debug
        // mode off for both SDKs.
        assertEquals(Arrays.asList("JPushInterface.setDebugMode false", "JPushInterface.init registered",
                "JAnalyticsInterface.init", "JAnalyticsInterface.setDebugMode false", "JAnalyticsInterface.initCrashHandler"),
                recordsSince(Recorder.records().size() - 5));
        assertTrue(JCoreInterface.isValidRegistered());
        assertFalse(SystemConfig.DEBUG);
        // Start-up also sets the log tag to the application's package and leaves debug off.
        assertEquals("com.pelrizo.android.rn.sgzhjt", ULog.TAG);
    }

    @Test
    public void setAliasSetsAliasAndTags() throws Exception {
        Example app = new Example();
        int mark = Recorder.records().size();
        // Tags are de-duplicated and the empty tag is dropped, e.g. [a, b, "", a] becomes [a, b].
        // A null tag list becomes an empty set, and both calls use sequence 1.
        app.call("JPushCore.setAlias", "[\"u1\",[\"a\",\"b\",\"\",\"a\"]]");
        app.call("JPushCore.setAlias", "[\"u2\",null]");
        assertEquals(Arrays.asList("JPushInterface.setAlias 1 u1", "JPushInterface.setTags 1 [a, b]",
                "JPushInterface.setAlias 1 u2", "JPushInterface.setTags 1 []"), recordsSince(mark));
    }

    @Test
    public void loginAndPageEventsReachTheCollector() throws Exception {
        Example app = new Example();
        int mark = Recorder.records().size();
        // Each event must reach the collector as JSON; the page event adds route_name to the
        // caller's extra map.
        app.call("JPushCore.loginEvent", "[true,{\"k\":\"v\"}]");
        app.call("JPushCore.pageStartEvent", "[\"Home\",{\"k\":\"v\"}]");
        assertEquals(Arrays.asList(
                "collector {\"event_type\":\"login\",\"extra\":{\"k\":\"v\"},\"login_method\":\"android-rn\",\"login_success\":true}",
                "collector {\"event_type\":\"count\",\"extra\":{\"route_name\":\"Home\",\"k\":\"v\"},\"event_id\":\"route_nav\"}"),
                recordsSince(mark));
    }

    @Test
    public void aPauseSchedulesTheReportAndAResumeCancelsIt() throws Exception {
        // Reads the private handler field by reflection. Message 2 must be queued after the
        // activity pauses and gone after it resumes.
        Field field = h.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler scheduler = (Handler) field.get(h.b());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause();
        assertTrue(scheduler.hasMessages(2));
        activity.resume();
        assertFalse(scheduler.hasMessages(2));
    }

    @Test
    public void nativeMethodSendsAnEvent() throws Exception {
        // The output must hold only the call line and the TestEvent emitted to JavaScript.
        Example app = new Example();
        app.call("MyModule.NativeMethod", "[]");
        assertEquals(Arrays.asList("call MyModule.NativeMethod []", "js RCTDeviceEventEmitter.emit [\"TestEvent\",{\"name\":\"TestActivity\"}]"), app.output);
    }
}
