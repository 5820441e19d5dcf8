/*
 * Runs h's report on the looper it is given. Message 1 reports immediately; message 2, the delayed
 * one queued by h.e(), first sets reportAllowed back to true so that h.c() can post again.
 */
package cn.jiguang.analytics.android.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class i extends Handler {
    final h scheduler;

    public i(h scheduler, Looper lp) {
        super(lp);
        this.scheduler = scheduler;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // 立即上报
            case 1:
                h.report(scheduler);
                break;

            // 延迟上报：先恢复可上报状态
            case 2:
                scheduler.reportAllowed.set(true);
                h.report(scheduler);
                break;

            default:
                break;
        }
    }
}
