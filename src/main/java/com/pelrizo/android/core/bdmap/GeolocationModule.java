/*
 * Native module that JavaScript sees as BaiduGeolocationModule, a name that differs from the
 * class; it only supplies that name.
 */
package com.pelrizo.android.core.bdmap;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * 定位模块
 */
public class GeolocationModule extends BaseModule {

    public GeolocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BaiduGeolocationModule";
    }
}
