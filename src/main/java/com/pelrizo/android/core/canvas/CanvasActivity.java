/*
 * Signature pad screen. The user writes on the layout's canvas view, and the save button renders
 * that view into a PNG under SIGNATURE_PATH. The screen then returns the file path in the
 * "fileName" extra with RESULT_OK and closes. If writing fails, the error is logged, no result is
 * set and the screen stays open.
 */
package com.pelrizo.android.core.canvas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.pelrizo.android.rn.R;
import com.pelrizo.droidlib.util.ULog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 签名页：在CanvasView上书写，保存为图片后把文件路径放在"fileName"中返回
 */
public class CanvasActivity extends Activity {

    /**
     * Folder for saved signatures on external storage. It ends in a separator so a file name can
     * follow, and the tests check that saved paths start with it.
     */
    public static final String SIGNATURE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "ZHJT_Native_APP" + File.separator + "signature" + File.separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_canvas);
        final View canvasView = findViewById(R.id.canvas_view);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save(canvasView);
            }
        });
    }

    private void save(View canvasView) {
        // The bitmap takes the view's current size, so the view must already be laid out;
        // ARGB_8888 keeps unpainted areas transparent.
        Bitmap bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(bitmap));
        // A millisecond timestamp names each file, so successive saves do not overwrite each
        // other.
        File file = new File(SIGNATURE_PATH, "signature_" + System.currentTimeMillis() + ".png");
        try {
            // Creates the folder on the first save; its return value is ignored, and a folder that
            // still cannot be made shows up as an exception from the stream.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            ULog.error(e.getMessage());
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("fileName", file.getPath()));
        finish();
    }
}
