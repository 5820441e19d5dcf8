/*
 * Each Example builds a fresh run: wiped storage, a host activity, a proxied bridge, and modules
 * registered by name. Tests and main share call(), which finds the @ReactMethod, converts JSON
 * arguments by parameter type and runs the method on a dedicated native-modules thread. It then
 * pumps services, the main looper and the report until the app settles. Everything observable goes
 * into output, which tests compare line by line.
 */
package com.pelrizo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactBridge;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.pelrizo.android.rn.MainActivity;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's example: starts the app under Robolectric as Android would (its application, and an
 * activity hosting the modules), takes the modules from MainActivity's package list and calls
 * them as JavaScript would, printing each callback and each call made to JavaScript.
 * <p>
 * React Native's JavaScript bridge runs on native libraries that don't load on this JVM; its two
 * native parts are played here in Java: {@link ShadowArguments} makes Arguments.createMap() give
 * React Native's own JavaOnlyMap, and the CatalystInstance is a proxy whose JavaScript modules
 * print their calls ({@link ShadowReactBridge} keeps the proxy from loading the native library).
 * <p>
 * Run: {@code mvn -q test-compile exec:exec -Dcall='NRJCore.HOST'}; the call is one or more
 * {@code Module.method [JSON arguments]}, a callback taking no JSON argument.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static final Gson GSON = new Gson();

    /** Hosts the modules; forwards activity results to React Native as MainActivity does. */
    public static class HostActivity extends Activity {
        /**
         * Set by the constructor before any result can arrive; handing results to React Native
         * lets modules waiting on a screen see them.
         */
        ReactApplicationContext reactContext;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            reactContext.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            // JavaOnlyMap can be read back through ReadableMap, which json() relies on to print
            // emitted events.
            return new JavaOnlyMap();
        }
    }

    @Implements(ReactBridge.class)
    public static class ShadowReactBridge {
        @Implementation
        protected static void staticInit() {
        }
    }

    /**
     * Every printed line in order: calls, callbacks, js calls, services, toasts, dialogs,
     * activities and notifications. Tests mostly read the last line.
     */
    public final List<String> output = new ArrayList<>();
    /**
     * Intents of activities the app started, collected by report(); tests rebuild screens from
     * them.
     */
    public final List<Intent> startedActivities = new ArrayList<>();
    /**
     * Modules keyed by getName() in registration order, which the start test checks.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();
    public final Application application = RuntimeEnvironment.getApplication();
    /**
     * Field initialisers run before the constructor body, so the activity is already created and
     * resumed when the bridge is wired.
     */
    public final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    public final ReactApplicationContext reactContext = new ReactApplicationContext(application);
    /**
     * Service controllers by class name, so a service started twice is created once and then only
     * receives another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * Last printed state for each dialog or notification line, so an unchanged state is not
     * printed again.
     */
    private final Map<Object, String> shown = new HashMap<>();
    /**
     * Module methods run on this thread, named like React Native's native-modules queue, so they
     * never run on the main thread.
     */
    private final HandlerThread nativeModules = new HandlerThread("mqt_native_modules");
    /**
     * Number of toasts already reported; a toast is printed when the shown list grows past this.
     */
    private int toastsShown;
    /**
     * Counts callback invocations. It is volatile because callbacks may run on other threads while
     * call() polls it.
     */
    private volatile int callbacks;

    public Example() {
        // One mounted external storage, as on a device, the same for every run.
        File sdcard = new File("target/sdcard").getAbsoluteFile();
        // Wiping target/sdcard first keeps files from an earlier run, such as old signatures, out
        // of this one.
        FileUtils.deleteQuietly(sdcard);
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The proxy bridge must be installed before modules are created, so their getJSModule
        // calls print instead of reaching native code.
        reactContext.initializeWithInstance((CatalystInstance) proxy(CatalystInstance.class));
        activity.reactContext = reactContext;
        // Uses the same package list as MainActivity, so the modules and view managers match the
        // real app.
        for (ReactPackage reactPackage : MainActivity.getPackages(activity)) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        // Makes the host activity the current activity for modules that start screens or wait on
        // results.
        reactContext.onHostResume(activity);
        // Started last; call() posts to its looper, which exists only after start.
        nativeModules.start();
    }

    /**
     * Runs the run test as a plain program, printing failure traces and exiting with 1 on failure
     * so a script can tell.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Example.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Lenient reading lets the call property be a bare sequence, e.g. NRJCore.HOST
        // JPushCore.setAlias ["u1",null]: each unquoted name is read as a string, and an array
        // following it becomes its arguments.
        JsonReader reader = new JsonReader(new StringReader(System.getProperty("call", "")));
        reader.setLenient(true);
        while (reader.peek() != JsonToken.END_DOCUMENT) {
            String call = reader.nextString();
            // A name with no array after it gets no arguments, which suits a method whose only
            // parameter is a Callback.
            JsonArray args = reader.peek() == JsonToken.BEGIN_ARRAY ? JsonParser.parseReader(reader).getAsJsonArray() : new JsonArray();
            call(call, args.toString());
        }
    }

    /**
     * Calls Module.method with a JSON array of arguments on the native modules thread, as React
     * Native does, then lets the app run until it settles.
     */
    public void call(String call, String jsonArgs) throws Exception {
        print("call " + call + " " + jsonArgs);
        // Splits at the first dot only, so NRJCore.HOST gives the module NRJCore and the method
        // HOST.
        String[] names = call.split("\\.", 2);
        NativeModule module = modules.get(names[0]);
        // A name without a dot, an unknown module, or a method lacking @ReactMethod is reported in
        // the output instead of thrown.
        Method method = module == null || names.length < 2 ? null : reactMethod(module, names[1]);
        if (method == null) {
            print(module == null ? "no module named " + names[0] : names[0] + " has no method " + names[1]);
            return;
        }
        JsonArray args = JsonParser.parseString(jsonArgs).getAsJsonArray();
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        boolean waitForCallback = false;
        // Callback parameters get a printing callback and use no JSON argument, and the other
        // parameters take the JSON arguments in order. For example, setAlias(String,
        // ReadableArray) takes ["u1",["a"]] as u1 and a one-item array. Surplus JSON arguments are
        // ignored.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                values[i] = callback(call);
                waitForCallback = true;
            } else if (next < args.size()) {
                values[i] = argument(types[i], args.get(next++));
            } else {
                // The reported count is the JSON arguments used so far plus every parameter left,
                // callbacks included, e.g. two String parameters and no arguments report 2.
                print(call + " takes " + (next + types.length - i) + " arguments or more, got " + args.size());
                return;
            }
        }
        // Snapshot of the callback count, so the wait below can tell whether this call's callback
        // has fired.
        int before = callbacks;
        final Exception[] thrown = new Exception[1];
        final CountDownLatch returned = new CountDownLatch(1);
        // The test thread blocks on the latch and rethrows any exception, which reflection wraps
        // in InvocationTargetException.
        new Handler(nativeModules.getLooper()).post(() -> {
            try {
                method.invoke(module, values);
            } catch (Exception e) {
                thrown[0] = e;
            }
            returned.countDown();
        });
        returned.await();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        // Pumps the app for at least 300 ms and at most 10 s, each round starting queued services,
        // draining the main looper and printing changes. With a callback parameter it stops once
        // any callback fires; otherwise it stops once no AsyncTask is running and the main looper
        // is idle.
        long start = System.currentTimeMillis();
        long now;
        do {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            report();
            Thread.sleep(20);
            now = System.currentTimeMillis();
        } while (now < start + 10000 && (now < start + 300 || (waitForCallback ? callbacks == before : busy())));
    }

    private static Method reactMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        return null;
    }

    private Callback callback(final String call) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                print("callback " + call + " " + json(args));
                // The increment is locked because ++ on a volatile field is not atomic; volatile
                // alone only makes the new value visible to call().
                synchronized (Example.this) {
                    callbacks++;
                }
            }
        };
    }

    /**
     * JSON null gives null whatever the type; int, double, boolean and String are read directly,
     * and anything else goes through react().
     */
    private static Object argument(Class<?> type, JsonElement value) {
        if (value.isJsonNull()) {
            return null;
        }
        if (type == int.class) {
            return value.getAsInt();
        }
        if (type == double.class) {
            return value.getAsDouble();
        }
        if (type == boolean.class) {
            return value.getAsBoolean();
        }
        return type == String.class ? value.getAsString() : react(value);
    }

    /** JSON as React Native hands it over: numbers as doubles, arrays and objects as ReadableArray and ReadableMap. */
    private static Object react(JsonElement value) {
        if (value.isJsonArray()) {
            List<Object> items = new ArrayList<>();
            for (JsonElement item : value.getAsJsonArray()) {
                items.add(react(item));
            }
            return JavaOnlyArray.from(items);
        }
        if (value.isJsonObject()) {
            List<Object> keysAndValues = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                keysAndValues.add(entry.getKey());
                keysAndValues.add(react(entry.getValue()));
            }
            // JavaOnlyMap.of takes keys and values alternately, hence the flat list.
            return JavaOnlyMap.of(keysAndValues.toArray());
        }
        if (value.isJsonNull()) {
            return null;
        }
        // For example, {"n":7} yields a map whose n is 7.0; booleans stay booleans and any other
        // primitive becomes a string.
        return value.getAsJsonPrimitive().isNumber() ? (Object) value.getAsDouble()
                : value.getAsJsonPrimitive().isBoolean() ? (Object) value.getAsBoolean() : value.getAsString();
    }

    /**
     * Busy while the AsyncTask pool has an active task or the main looper has work due.
     */
    private boolean busy() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Runs each service the app started, as Android runs a started service. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Drains every start request made so far; a service is created on its first start and
        // reused after that.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            print("service " + name + " started");
            // The start id passed is the number of distinct services seen so far, not a
            // per-service counter.
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    /** Prints what the app showed: toasts, dialogs, started activities and notifications. */
    private void report() {
        List<Toast> toasts = shadowOf(application).getShownToasts();
        // Only the latest toast's text is printed, so two toasts shown between reports appear as
        // one line.
        if (toastsShown < toasts.size()) {
            toastsShown = toasts.size();
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
        // Only the most recent dialog is tracked, and it is printed again only when it switches
        // between showing and dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            show(dialog, "dialog " + dialog.getClass().getSimpleName() + (dialog.isShowing() ? " showing" : " dismissed"));
        }
        Intent intent;
        // Each started activity is taken from Robolectric's queue once, kept for tests, and
        // printed with its URI form.
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            startedActivities.add(intent);
            print("activity " + intent.getAction() + " " + intent.toUri(0));
        }
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // A progress suffix appears only when the maximum is positive, and -1 marks none; e.g.
            // a maximum of 100 with progress 40 adds " 40%".
            int progress = notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) > 0 ? notification.extras.getInt(Notification.EXTRA_PROGRESS) : -1;
            String line = "notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + (progress < 0 ? "" : " " + progress + "%");
            // Keyed by the line itself, so an unchanged notification prints once and each new
            // progress value prints again.
            show(line, line);
        }
    }

    /** Prints a thing's state when it differs from the one last printed for it. */
    private void show(Object thing, String state) {
        // Map.put returns the previous state, so one call both records the new state and compares
        // it with the old.
        if (!state.equals(shown.put(thing, state))) {
            print(state);
        }
    }

    /**
     * Dynamic implementation of a bridge interface. getJSModule returns a proxy that prints each
     * JavaScript call, and methods returning an interface return further proxies. Boolean methods
     * answer true only for isOnThread checks, and every other method returns null.
     */
    private Object proxy(final Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Class<?> returns = method.getReturnType();
            if (method.getName().equals("getJSModule")) {
                final Class<?> module = (Class<?>) args[0];
                return Proxy.newProxyInstance(module.getClassLoader(), new Class<?>[]{module}, (js, jsMethod, jsArgs) -> {
                    print("js " + module.getSimpleName() + "." + jsMethod.getName() + " " + json(jsArgs));
                    return null;
                });
            }
            if (returns.isInterface()) {
                return proxy(returns);
            }
            // Runs the queued task at once on the calling thread, so work a module hands to a
            // React queue finishes before the call returns.
            if (method.getName().equals("runOnQueue")) {
                ((Runnable) args[0]).run();
            }
            // Answering true to every isOnThread check lets thread assertions pass on whichever
            // thread the code runs.
            return returns == boolean.class ? method.getName().startsWith("isOnThread") : null;
        });
    }

    /**
     * Synchronized because the native-modules thread, callbacks and the test thread all print.
     */
    public synchronized void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /**
     * Converts bridge values into plain maps and lists first, so Gson writes a JavaOnlyMap as a
     * JSON object with sorted keys.
     */
    public static String json(Object value) {
        return GSON.toJson(plain(value));
    }

    /**
     * Converts recursively: a ReadableMap becomes a key-sorted TreeMap, a ReadableArray or
     * Object[] becomes a list, and any other value is returned unchanged.
     */
    private static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, Object> entry : ((ReadableMap) value).toHashMap().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (value instanceof ReadableArray) {
            value = ((ReadableArray) value).toArrayList().toArray();
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }
}
