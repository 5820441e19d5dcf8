/*
 * Stand-in for the push/analytics SDK's core (a client of its maker's servers, which can't be
 * had here): registration is what JPushInterface.init recorded, reports are recorded, not sent,
 * and the analytics action hears every activity's pause and resume.
 */
package cn.jiguang.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;

import standin.Recorder;

public class JCoreInterface {
    public static boolean registered;

    public static boolean isValidRegistered() {
        return registered;
    }

    public static void reportHttpData(Context context, JSONArray data, String sdkType) {
        Recorder.record("JCoreInterface.reportHttpData " + sdkType + " " + data);
    }

    public static void setAnalyticsAction(Context context, final JAnalyticsAction action) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                action.dispatchResume(activity);
            }

            public void onActivityPaused(Activity activity) {
                action.dispatchPause(activity);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
