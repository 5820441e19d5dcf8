/*
 * Implements the JAnalyticsAction lifecycle callbacks by coordinating the shared h scheduler with
 * the d instance given to the constructor. A pause queues h's delayed report (message 2 after 2000
 * ms) before calling session.b. A resume cancels that pending message before calling session.a, so
 * a resume inside the delay stops the report. dispatchStatus calls d.access$3800 with true and
 * passes a z-based message to c.a.b.a. It then cancels the pending report unless the status equals
 * z[3].
 */
package cn.jiguang.analytics.android.a;

import android.content.Context;

import cn.jiguang.api.JAnalyticsAction;

final class g implements JAnalyticsAction {
    /**
     * Set once by the constructor; each lifecycle call forwards to it after adjusting h's pending
     * report.
     */
    final d session;

    g(d parent) {
        this.session = parent;
    }

    @Override
    public final void dispatchPause(Context context) {
        // 在暂停事件中上报数据
        // 延迟执行，如果2秒后应用没有恢复，那么触发上报事件
        h.b().e();
        session.b(context);
    }

    @Override
    public final void dispatchResume(Context context) {
        // 取消计划的上报行为
        h.b().d();
        session.a(context);
    }

    @Override
    public final void dispatchStatus(Context context, String status) {
        d.access$3800(session, true);
        // When c.d.c.a accepts the status, z[1] is passed on its own; otherwise the status text is
        // appended to z[0].
        if (cn.jiguang.analytics.android.c.d.c.a(status)) {
            cn.jiguang.analytics.android.c.a.b.a(z[2], z[1]);
        } else {
            cn.jiguang.analytics.android.c.a.b.a(z[2], z[0] + status);
            // Only a status other than z[3] cancels the pending report; z[3] leaves it queued.
            if (!status.equals(z[3])) {
                // 取消计划的上报行为
                h.b().d();
            }
        }
    }

    /**
     * Filled once by the static block below with four strings, indexed by the dispatch methods.
     */
    private static final String[] z;

    static {
        // 对混淆的字符串进行解码
        String[] values = new String[4];
        int slot = 0;
        String encoded = "";
        int step = -1;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int done;
            if (length == 1) {
                done = 0;
            } else {
                done = 1;
            }
            while (true) {
                if (done == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        // Each character is XORed with a key picked by its index modulo 5, so
                        // index 5 reuses the key of index 0.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 35;
                                break;
                            case 1:
                                key = 51;
                                break;
                            case 2:
                                key = 60;
                                break;
                            case 3:
                                key = 28;
                                break;
                            default:
                                key = 89;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    done = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // step walks the slots in order: the default branch fills slot 0, steps 0 and
                    // 1 fill slots 1 and 2, and step 2 fills slot 3, publishes the array to z and
                    // ends the loop.
                    switch (step) {
                        case 0:
                            values[slot] = value;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            values[slot] = value;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            values[slot] = value;
                            z = values;
                            break outer;
                        default:
                            values[slot] = value;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                done = 0;
            }
        }
    }
}
