/*
 * Native module registered with React Native under the name BaiduMapModule; it adds nothing to
 * what BaseModule supplies.
 */
package com.pelrizo.android.core.bdmap;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * 地图模块
 */
public class BaiduMapModule extends BaseModule {

    public BaiduMapModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BaiduMapModule";
    }
}
