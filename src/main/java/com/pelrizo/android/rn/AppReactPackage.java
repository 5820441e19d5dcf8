/*
 * Supplies React Native with the app's native modules, and with no view managers or JavaScript
 * modules. The hosting activity is kept for CanvasModule. Each createNativeModules call creates
 * new module instances.
 */
package com.pelrizo.android.rn;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelrizo.android.core.canvas.CanvasModule;
import com.pelrizo.android.core.jpush.JPushCore;
import com.pelrizo.android.core.jpush.MyModule;
import com.raltalix.NRJCore;
import com.raltalix.ZHJTCore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 应用的原生模块；activity 为承载React Native视图的页面，其页面结果由React Native转给各模块
 */
public class AppReactPackage implements ReactPackage {

    private final Activity activity;

    public AppReactPackage(Activity activity) {
        this.activity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // This order is the registration order; the start test expects NRJCore, ZHJTCore,
        // JPushCore, MyModule, CanvasModule and then the map modules.
        return Arrays.<NativeModule>asList(
                new NRJCore(reactContext),
                new ZHJTCore(reactContext),
                new JPushCore(reactContext),
                new MyModule(reactContext),
                new CanvasModule(reactContext, activity)
        );
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Map views come from BaiduMapPackage, which MainActivity lists separately.
        return Collections.emptyList();
    }
}
