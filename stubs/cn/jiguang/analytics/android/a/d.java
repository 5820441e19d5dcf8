/*
 * Stand-in for the analytics SDK's session keeper: hands a g to JCore so that activity pauses and
 * resumes reach it, and records the session's resumes and pauses.
 */
package cn.jiguang.analytics.android.a;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import standin.Recorder;

public final class d {
    boolean statusReceived;

    public d(Context context) {
        JCoreInterface.setAnalyticsAction(context, new g(this));
    }

    void a(Context context) {
        Recorder.record("session resumed " + context.getClass().getName());
    }

    void b(Context context) {
        Recorder.record("session paused " + context.getClass().getName());
    }

    static void access$3800(d session, boolean statusReceived) {
        session.statusReceived = statusReceived;
    }
}
