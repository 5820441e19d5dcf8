/*
 * Emits a TestEvent carrying name TestActivity to JavaScript through the device event emitter; a
 * caller must set myContext before fun() runs.
 */
package com.pelrizo.android.core.jpush;

import android.app.Activity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class TestActivity extends Activity {

    public static ReactContext myContext;

    public void fun() {
        WritableMap params = Arguments.createMap();
        params.putString("name", "TestActivity");
        myContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("TestEvent", params);
    }
}
