/*
 * Singleton report scheduler: collectors are registered by class name, and a report gathers each
 * collector's a() output into one JSONArray and sends it with JCoreInterface.reportHttpData.
 * Reports run on a dedicated HandlerThread through the i handler. c() posts an immediate message 1
 * at most once until reportAllowed is reset, e() queues message 2 after 2000 ms, and d() cancels
 * it. a(Context) must be called first, since report only calls c.a.b.f while context is null.
 */
package cn.jiguang.analytics.android.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class h extends a {
    /**
     * Created lazily on the first b() call and reused afterwards.
     */
    private static h instance;
    /**
     * Application context stored by a(Context); report needs it to be non-null.
     */
    Context context;
    // 原子布尔值，标记是否已初始化
    private AtomicBoolean initialized = new AtomicBoolean(false);
    // 是否可以执行一次上报
    AtomicBoolean reportAllowed = new AtomicBoolean(true);
    // 注册的数据收集器
    HashMap<String, a> collectors = new HashMap<>();
    /**
     * Bound to the looper of the thread started in the constructor, so report runs on that thread
     * rather than the caller's.
     */
    private i handler;

    private h() {
        // The thread is started before i is built because getLooper() needs a running thread to
        // return its looper.
        HandlerThread t = new HandlerThread(z[3]);
        t.start();
        handler = new i(this, t.getLooper());
    }

    // 检查网络与注册状态后，汇总各收集器的数据并上报
    static void report(h scheduler) {
        // Without a context, nothing is checked or sent.
        if (scheduler.context == null) {
            cn.jiguang.analytics.android.c.a.b.f(z[2], z[12]);
        } else {
            Context context = scheduler.context;
            boolean available;
            // available is true only when c.d.a.b(context, z[6]) returns true and the active
            // network from the z[10] system service is non-null and available; each failing check
            // calls c.a.b with its own message.
            if (cn.jiguang.analytics.android.c.d.a.b(context, z[6])) {
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(z[10]))
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    available = true;
                } else {
                    cn.jiguang.analytics.android.c.a.b.a(z[11], z[7]);
                    available = false;
                }
            } else {
                cn.jiguang.analytics.android.c.a.b.e(z[11], z[5]);
                available = false;
            }
            // Both network availability and JCoreInterface.isValidRegistered() are required;
            // otherwise z[8] goes to c.a.b.e and nothing is sent.
            if (available && JCoreInterface.isValidRegistered()) {
                JSONArray data = new JSONArray();
                // Collectors are visited in HashMap order, so their entries in data have no fixed
                // order; a null collector value is skipped.
                for (Map.Entry<String, a> entry : scheduler.collectors.entrySet()) {
                    a collector = entry.getValue();
                    if (collector != null) {
                        try {
                            // A collector may return one object or a JSONArray; a null result or
                            // one flagged by c.d.b.a is dropped. An array is flattened element by
                            // element, so an array of three objects whose second is flagged adds
                            // two entries.
                            Object obj = collector.a();
                            if (obj != null && !cn.jiguang.analytics.android.c.d.b.a(obj)) {
                                if (obj instanceof JSONArray) {
                                    JSONArray jsonValues = (JSONArray) obj;
                                    for (int index = 0; index < jsonValues.length(); index++) {
                                        // Every element is cast to JSONObject; any other element
                                        // throws, and the catch below drops the rest of that
                                        // collector's array while keeping the entries already
                                        // added.
                                        JSONObject o = (JSONObject) jsonValues.get(index);
                                        if (!cn.jiguang.analytics.android.c.d.b.a(o)) {
                                            data.put(o);
                                        }
                                    }
                                    continue;
                                }
                                data.put(obj);
                            }
                        } catch (Exception e) {
                            // A failing collector only triggers this c.a.b.e call, and the loop
                            // moves on to the next collector.
                            cn.jiguang.analytics.android.c.a.b.e(z[2], z[9] + e.getMessage());
                        }
                    }
                }
                cn.jiguang.analytics.android.c.a.b.b(z[2], z[4] + data.toString());
                // The data is sent only when c.d.b.a does not flag it, tagged with the JANALYTICS
                // SDK type name.
                if (!cn.jiguang.analytics.android.c.d.b.a(data)) {
                    JCoreInterface.reportHttpData(scheduler.context, data, SdkType.JANALYTICS.name());
                }
            } else {
                cn.jiguang.analytics.android.c.a.b.e(z[2], z[8]);
            }
        }
    }

    /**
     * The first call also starts the handler thread through the constructor.
     */
    public static h b() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    @Override
    public final Object a() {
        // Returns null, so if h were registered as a collector, report would skip it.
        return null;
    }

    /**
     * Stores the context only once: a later non-null context changes nothing and calls c.a.b.b
     * with z[0], and a null context calls it with z[1].
     */
    public final void a(Context context) {
        if (context != null) {
            if (initialized.get()) {
                cn.jiguang.analytics.android.c.a.b.b(z[2], z[0]);
                return;
            }
            // Keeping the application context instead of the one passed in means a given Activity
            // is not held by the singleton.
            this.context = context.getApplicationContext();
            initialized.set(true);
        } else {
            cn.jiguang.analytics.android.c.a.b.b(z[2], z[1]);
        }
    }

    /**
     * Keeps at most one collector per class name: a second instance of the same class is ignored
     * rather than swapped in, and null is ignored.
     */
    public final void a(a collector) {
        if (collector == null || collectors.get(collector.getClass().getName()) != null)
            return;
        collectors.put(collector.getClass().getName(), collector);
    }

    public final void c() {
        // Posts an immediate report only while reportAllowed is true, then clears it, so further
        // c() calls do nothing until a delayed message 2 runs and sets it back.
        if (reportAllowed.get()) {
            reportAllowed.set(false);
            // 发送上报消息到Handler
            handler.obtainMessage(1).sendToTarget();
        }
    }

    public final void d() {
        // Cancels only the delayed report; a message 1 that is already queued still runs.
        if (handler.hasMessages(2)) {
            handler.removeMessages(2);
        }
    }

    public final void e() {
        // Queues message 2 only if none is pending, so the 2000 ms delay counts from the first of
        // several calls.
        if (!handler.hasMessages(2)) {
            handler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * Thirteen strings filled by the static block below and read by the constructor, report and
     * a(Context).
     */
    static final String[] z;

    static {
        // 对混淆的字符串进行解码
        String[] values = new String[13];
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
                        // Each character is XORed with a key chosen by its index modulo 5, using
                        // its own set of five keys.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 99;
                                break;
                            case 1:
                                key = 13;
                                break;
                            case 2:
                                key = 51;
                                break;
                            case 3:
                                key = 21;
                                break;
                            default:
                                key = 100;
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
                    // The default branch fills slot 0 and each step n fills slot n+1, so slots 0
                    // through 12 fill in order; step 11 stores slot 12, publishes the array to z
                    // and ends the loop.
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
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            values[slot] = value;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            values[slot] = value;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            values[slot] = value;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            values[slot] = value;
                            slot = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            values[slot] = value;
                            slot = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            values[slot] = value;
                            slot = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            values[slot] = value;
                            slot = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            values[slot] = value;
                            slot = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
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
