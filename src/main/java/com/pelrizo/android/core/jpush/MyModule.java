/*
 * React Native module named MyModule that, when constructed, stores its React context in a static
 * field of TestActivity; NativeMethod calls fun on a newly created TestActivity.
 */
package com.pelrizo.android.core.jpush;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class MyModule extends ReactContextBaseJavaModule {
    public MyModule(ReactApplicationContext reactContext) {
        super(reactContext);
        TestActivity.myContext=reactContext;
    }

    @Override
    public String getName() {
        return "MyModule";
    }


    @ReactMethod
    public void NativeMethod() {
        new TestActivity().fun();
    }
}
