package cn.jiguang.analytics.android.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class i extends Handler {
    final h a;

    public i(h scheduler, Looper lp) {
        super(lp);
        a = scheduler;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // 立即上报
            case 1:
                h.access$3400(a);
                break;

            // 延迟上报：先恢复可上报状态
            case 2:
                a.d.set(true);
                h.access$3400(a);
                break;

            default:
                break;
        }
    }
}
