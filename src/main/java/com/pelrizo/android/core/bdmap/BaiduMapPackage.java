/*
 * React Native package that exposes a map view manager and two native modules, one for the map and
 * one for geolocation. A single view manager is created with the package, and the constructor
 * initializes its SDK. Each later call to createViewManagers returns that same initialized
 * instance.
 */
package com.pelrizo.android.core.bdmap;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Description: 地图控件的Package
 */

public class BaiduMapPackage implements ReactPackage {

  BaiduMapViewManager baiduMapViewManager = new BaiduMapViewManager();

  /**
   * Must run before the manager is handed out; initSDK receives the application context, not the
   * Context passed in.
   */
  public BaiduMapPackage(Context application){
    baiduMapViewManager.initSDK(application.getApplicationContext());
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
        new BaiduMapModule(reactContext),
        new GeolocationModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(
        baiduMapViewManager
    );
  }

  @Override
  public List<Class<? extends JavaScriptModule>> createJSModules() {
    return Collections.emptyList();
  }
}
