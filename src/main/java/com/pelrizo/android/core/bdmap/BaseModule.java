/*
 * Shared abstract parent of the native modules in this package; it only forwards the React
 * application context to its superclass.
 */
package com.pelrizo.android.core.bdmap;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * 原生模块的基类
 */
public abstract class BaseModule extends ReactContextBaseJavaModule {

    public BaseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
