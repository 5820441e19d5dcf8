/*
 * Stand-in for the Baidu map SDK's map view: a plain placeholder, one solid green area.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

/**
 * Lacks Baidu's onResume, onPause and onDestroy.
 */
public class MapView extends View {
    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFF8BC34A);
    }
}
