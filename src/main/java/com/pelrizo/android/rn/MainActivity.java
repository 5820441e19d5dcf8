/*
 * Launcher activity that builds a React instance from the bundled index.android bundle with the
 * packages from getPackages and shows its root view. It forwards lifecycle events, back presses
 * and activity results to that instance. onCreate must run before the other callbacks, because
 * they all use reactInstanceManager. Back presses go to JavaScript first; if JavaScript does not
 * handle one, React Native calls invokeDefaultOnBackPressed and the normal back behaviour runs.
 */
package com.pelrizo.android.rn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.pelrizo.android.core.bdmap.BaiduMapPackage;

import java.util.Arrays;
import java.util.List;

/**
 * 启动页：承载React Native视图，并把生命周期、返回键和页面结果转给React Native
 */
public class MainActivity extends Activity implements DefaultHardwareBackBtnHandler {

    private ReactInstanceManager reactInstanceManager;

    /**
     * 交给React Native的全部Package
     */
    public static List<ReactPackage> getPackages(Activity activity) {
        // Static so the test harness can build the same packages around its own host activity. The
        // map package receives the application, which the map SDK is initialised with.
        return Arrays.<ReactPackage>asList(
                new AppReactPackage(activity),
                new BaiduMapPackage(activity.getApplication())
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Developer support is on only in debug builds; other builds load the bundled asset.
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .setUseDeveloperSupport(BuildConfig.DEBUG)
                .setInitialLifecycleState(LifecycleState.RESUMED);
        for (ReactPackage reactPackage : getPackages(this)) {
            builder.addPackage(reactPackage);
        }
        reactInstanceManager = builder.build();
        ReactRootView rootView = new ReactRootView(this);
        // MODULE_NAME must match the component name registered in JavaScript; no initial
        // properties are passed.
        rootView.startReactApplication(reactInstanceManager, BuildConfig.MODULE_NAME, null);
        setContentView(rootView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.onHostResume(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reactInstanceManager.onHostDestroy(this);
    }

    @Override
    public void onBackPressed() {
        reactInstanceManager.onBackPressed();
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Modules waiting on a screen's result, such as the signature pad, receive it only through
        // this forwarding.
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }
}
