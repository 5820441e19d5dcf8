/*
 * Drives the signature flow end to end. A JavaScript-style call to CanvasModule.startSignature
 * starts CanvasActivity for a result, and touch events draw strokes on it. The result is then fed
 * back to the host, and the test checks the module's event to JavaScript. It also checks that
 * backing out emits nothing and that cleanCache empties the signature folder.
 */
package com.pelrizo.android.core.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.pelrizo.android.rn.R;
import com.pelrizo.example.Example;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The signature pad, started through CanvasModule and used as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasModuleTest {
    private final Example app = new Example();

    /**
     * startSignature must use request code 0. The pad is built from the exact intent the harness
     * captured, so its result maps back to that request.
     */
    private CanvasActivity startSignature() throws Exception {
        app.call("CanvasModule.startSignature", "[7]");
        assertEquals(0, shadowOf(app.activity).getNextStartedActivityForResult().requestCode);
        return Robolectric.buildActivity(CanvasActivity.class, app.startedActivities.get(0)).setup().get();
    }

    /** Delivers the finished activity's result to the host, as Android does. */
    private void finish(Activity activity) {
        // Android delivers a result only after the activity finishes; receiveResult then routes it
        // through HostActivity into React Native.
        assertTrue(activity.isFinishing());
        shadowOf(app.activity).receiveResult(app.startedActivities.get(0), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /**
     * Draws a straight stroke as one down event, ten evenly spaced moves and one up event, e.g.
     * from (20,20) to (120,20) the moves land at x 30, 40 and so on up to 120.
     */
    private static void stroke(View pad, float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int step = 1; step <= 10; step++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, x2, y2, 0));
        // the frame the screen draws after the view's invalidate()
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void savedSignatureComesBackAsAnEvent() throws Exception {
        CanvasActivity pad = startSignature();
        View canvas = pad.findViewById(R.id.canvas_view);
        stroke(canvas, 20, 20, 120, 20);
        stroke(canvas, 20, 60, 120, 60);
        pad.findViewById(R.id.save).performClick();
        finish(pad);

        String path = shadowOf(pad).getResultIntent().getStringExtra("fileName");
        Map<String, Object> result = new TreeMap<>();
        // Expected event: the file URI of the saved path, the number 7 passed to startSignature,
        // and the PNG as unwrapped Base64. A TreeMap sorts the keys the same way Example.json
        // does.
        result.put("result", "file://" + path);
        result.put("num", 7);
        byte[] png = FileUtils.readFileToByteArray(new File(path));
        result.put("data", Base64.encodeToString(png, Base64.NO_WRAP));
        assertEquals("js RCTDeviceEventEmitter.emit " + Example.json(new Object[]{"onGetSignatureResult", result}),
                app.output.get(app.output.size() - 1));
        assertTrue(path.startsWith(CanvasActivity.SIGNATURE_PATH));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Both strokes cross x 70, at y 20 and y 60, and must be black there, while the untouched
        // gap at y 40 stays transparent.
        assertEquals(Color.BLACK, image.getPixel(70, 20));
        assertEquals(Color.BLACK, image.getPixel(70, 60));
        assertEquals(Color.TRANSPARENT, image.getPixel(70, 40));
    }

    @Test
    public void backSendsNoEvent() throws Exception {
        CanvasActivity pad = startSignature();
        pad.onBackPressed();
        finish(pad);
        // Backing out must leave a non-js line as the last output, so no event reached JavaScript.
        assertFalse(app.output.get(app.output.size() - 1).startsWith("js"));
    }

    @Test
    public void cleanCacheEmptiesTheSignatureFolder() throws Exception {
        File folder = new File(CanvasActivity.SIGNATURE_PATH);
        // Two dummy files make the folder non-empty; afterwards the folder must still exist and
        // hold nothing.
        FileUtils.writeStringToFile(new File(folder, "a.png"), "a", "UTF-8");
        FileUtils.writeStringToFile(new File(folder, "b.png"), "b", "UTF-8");
        app.call("CanvasModule.cleanCache", "[]");
        assertTrue(folder.isDirectory());
        assertEquals(0, folder.list().length);
    }
}
