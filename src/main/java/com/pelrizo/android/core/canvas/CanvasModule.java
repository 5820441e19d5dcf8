/*
 * Bridges JavaScript to a signature-capture activity. startSignature launches the activity for a
 * result. When it returns OK, the module reads the saved image file, Base64-encodes it and emits
 * an onGetSignatureResult event carrying the file URI, the caller's number and the encoded data.
 * The number is kept in one field and echoed back, so overlapping requests share that slot and the
 * last call wins. The constructor registers the module as an activity event listener, which is how
 * results reach onActivityResult; cleanCache empties the signature directory.
 */
package com.pelrizo.android.core.canvas;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.pelrizo.android.core.bdmap.BaseModule;
import com.pelrizo.droidlib.util.ULog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

public class CanvasModule extends BaseModule implements ActivityEventListener {

  /**
   * Activity given at construction; startSignature launches from it, so it must be non-null.
   */
  private Activity currentActivity;

  /**
   * Caller-supplied tag, stored by startSignature and returned as "num" in the result event.
   */
  private int num = 0;

  private static final String REACT_CLASS = "CanvasModule";

  public CanvasModule(ReactApplicationContext reactContext, Activity context) {
    super(reactContext);
    currentActivity = context;
    reactContext.addActivityEventListener(this);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactMethod
  public void startSignature(int num) {
    Intent intent = new Intent(currentActivity, CanvasActivity.class);
    // Stored before launching so onActivityResult can report it; request code 0 is the case the
    // result handler matches.
    this.num = num;
    currentActivity.startActivityForResult(intent, 0);
  }

  @ReactMethod
  public void cleanCache() {
    try {
      // Only the directory's contents are removed, a missing directory is skipped, and any failure
      // is logged instead of reaching JavaScript.
      File cache = new File(CanvasActivity.SIGNATURE_PATH);
      if (cache.exists()) {
        FileUtils.cleanDirectory(cache);
      }

    } catch (Exception e) {
      ULog.error(e.getMessage());
    }
  }


  /**
   * Emits through the device event emitter, so JavaScript subscribes by event name.
   */
  private void sendEvent(ReactContext reactContext,
                         String eventName,
                         @Nullable WritableMap params) {
    reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
  }

  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    // Cancelled or failed results emit no event at all.
    if (resultCode == Activity.RESULT_OK) {

      switch (requestCode) {

        case 0:

          String filePath = "file://" + data.getStringExtra("fileName");

          WritableMap map = Arguments.createMap();
          map.putString("result", filePath);
          map.putInt("num", this.num);

          ByteArrayOutputStream out = null;
          try {
            // Reads the whole file into memory in chunks; a 10000-byte image takes reads of 4096,
            // 4096 and 1808 bytes before read returns -1.
            byte[] buffer = new byte[4096]; //每次讀取4096 byte

            InputStream in = new FileInputStream(
                    new File(data.getStringExtra("fileName")));
            out = new ByteArrayOutputStream(); //建立陣列輸出流

            int count;
            while ((count = in.read(buffer)) != -1) { //利用迴圈方式，逐一讀取資料
              out.write(buffer, 0, count);
            }
            //最後，利用Base64進行編碼
            String imageBase64Str = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            out.close();
            in.close();
            map.putString("data", imageBase64Str);
          }catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }

          // Sent even when reading failed; the map then has "result" and "num" but no "data".
          sendEvent(getReactApplicationContext(), "onGetSignatureResult", map);

          break;
        default:

      }
    }
  }
}
