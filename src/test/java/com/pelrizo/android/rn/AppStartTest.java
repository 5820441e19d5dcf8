/*
 * Checks the app start: the manifest's application class and launcher activity, and the names and
 * order of every native module from both packages. It also checks that a module call returns
 * through its callback, and that the map package initialises the map SDK once and reuses one view
 * manager that creates MapView instances.
 */
package com.pelrizo.android.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.MapView;
import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.pelrizo.android.core.activity.JpushApplication;
import com.pelrizo.example.Example;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Recorder;

/** The start: the manifest's application and launcher, and the packages MainActivity hands React Native. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Example app = new Example();

    @Test
    public void startRegistersEveryModuleAndCallsReachThem() throws Exception {
        assertTrue(app.application instanceof JpushApplication);
        assertEquals(MainActivity.class.getName(), app.application.getPackageManager()
                .getLaunchIntentForPackage(app.application.getPackageName()).getComponent().getClassName());
        assertEquals(Arrays.asList("NRJCore", "ZHJTCore", "JPushCore", "MyModule", "CanvasModule",
                "BaiduMapModule", "BaiduGeolocationModule"), Arrays.asList(app.modules.keySet().toArray()));
        app.call("NRJCore.HOST", "[]");
        assertEquals("callback NRJCore.HOST [\"http://203.0.113.10:8171/zhjt/appzhjt/\"]", app.output.get(1));
    }

    @Test
    public void mapPackageInitialisesTheSdkOnceAndMakesMapViews() {
        int mark = Recorder.records().size();
        // Index 1 is the map package. Building it must record exactly one SDK initialisation,
        // named with the application class.
        ReactPackage map = MainActivity.getPackages(app.activity).get(1);
        assertEquals(Arrays.asList("SDKInitializer.initialize " + JpushApplication.class.getName()),
                Recorder.records().subList(mark, Recorder.records().size()));
        List<ViewManager> managers = map.createViewManagers(app.reactContext);
        // Two calls must return the same manager, so the package creates its view manager once.
        assertSame(managers.get(0), map.createViewManagers(app.reactContext).get(0));
        assertTrue(managers.get(0).createView(new ThemedReactContext(app.reactContext, app.activity), null) instanceof MapView);
        assertEquals(app.viewManagers.get(0).getName(), managers.get(0).getName());
    }
}
