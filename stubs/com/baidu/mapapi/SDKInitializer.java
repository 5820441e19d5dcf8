/*
 * Stand-in for the Baidu map SDK's initialiser (the SDK is a native map renderer that can't run
 * here): records the context it is given.
 */
package com.baidu.mapapi;

import android.content.Context;

import standin.Recorder;

public class SDKInitializer {
    /**
     * Loads no native library and checks no key.
     */
    public static void initialize(Context context) {
        Recorder.record("SDKInitializer.initialize " + context.getClass().getName());
    }
}
