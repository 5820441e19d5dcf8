/*
 * Lets React Native create map views. JavaScript refers to the component as BaiduMapView, and each
 * instance is a new MapView built on the themed context.
 */
package com.pelrizo.android.core.bdmap;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * 地图控件的ViewManager
 */
public class BaiduMapViewManager extends SimpleViewManager<MapView> {

    /**
     * Passes the context straight to the map SDK's initialiser; the map package test expects this
     * exactly once, with the application.
     */
    public void initSDK(Context context) {
        SDKInitializer.initialize(context);
    }

    @Override
    public String getName() {
        return "BaiduMapView";
    }

    @Override
    protected MapView createViewInstance(ThemedReactContext context) {
        return new MapView(context);
    }
}
