/*
 * Exposes HTTP requests, a loading dialog, toasts and key-value storage to JavaScript as the React
 * Native module NRJCore. Each request method creates a new HttpTools and hands it the JavaScript
 * callback, so HttpTools delivers the response, not this class. The loading dialog is built on its
 * first show and reused after that; dialog() moves to the UI thread before showing or dismissing
 * it. Storage calls go to PreferencesUtils with the application context and answer through the
 * callback.
 */
package com.raltalix;

import android.app.Service;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.pelrizo.android.http.HttpTools;
import com.pelrizo.android.http.RequestParameter;
import com.pelrizo.droidlib.util.PreferencesUtils;
import com.pelrizo.droidlib.util.ULog;
import com.pelrizo.droidlib.util.Util;
import com.pelrizo.droidlib.view.dialog.LoadingDialog;

/**
 * http,toast,dialog
 */
public class NRJCore extends ReactContextBaseJavaModule {

    public NRJCore(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this string, so changing it breaks existing callers.
        return "NRJCore";
    }

    @ReactMethod
    public void HOST(Callback callback) {
        if ("".equalsIgnoreCase("demo")) {
            callback.invoke("http://203.0.113.6:8089/api/");
        } else {
            callback.invoke(HttpTools.combineUrl(""));
        }
    }

    @ReactMethod
    public void POST_FROM(String uri, String param, final Callback callback) {
        HttpTools httpTools = new HttpTools();
        // POST_FROM and POST differ only in the RequestParameter they pass: EMPTY_POST_FORM here
        // and EMPTY in POST.
        httpTools.post(getReactApplicationContext(), uri, param, callback, RequestParameter.EMPTY_POST_FORM);
    }

    @ReactMethod
    public void POST(String uri, String param, final Callback callback) {
        HttpTools httpTools = new HttpTools();
        httpTools.post(getReactApplicationContext(), uri, param, callback, RequestParameter.EMPTY);
    }

    @ReactMethod
    public void GET(String uri, String param, final Callback callback) {
        HttpTools httpTools = new HttpTools();
        httpTools.get(getReactApplicationContext(), uri, param, callback);
    }

    @ReactMethod
    public void dialog(final boolean isShow) {
        // React methods do not run on the UI thread, so the dialog work is posted to it.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    showLoadingDialog(true);
                } else {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Built for the Activity that is current on the first show and reused for later shows.
     */
    private LoadingDialog loadingDialog;

    private void showLoadingDialog(boolean isCancelable) {
        try {
            // Hides the soft keyboard before showing. With no current Activity,
            // getCurrentActivity() returns null; the exception is caught and passed to ULog.error,
            // and no dialog appears.
            InputMethodManager inputMethodManager = (InputMethodManager) getCurrentActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // The message and cancelability are set only when the dialog is first built, so
            // isCancelable on later calls has no effect.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getCurrentActivity());
                loadingDialog.setMessage("");
                loadingDialog.setCancelable(isCancelable);
            }
            loadingDialog.show();
        } catch (Exception e) {
            ULog.error(e.toString());
        }
    }

    /**
     * Always cancelable and, unlike dialog(), does not move to the UI thread itself.
     */
    public void showLoadingDialog() {
        showLoadingDialog(true);
    }

    private void dismissLoadingDialog() {
        try {
            // A dismiss before any show does nothing, because the dialog is still null.
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {
            ULog.error(e.toString());
        }
    }

    @ReactMethod
    public void toast(String msg) {
        Util.showToast(msg,getReactApplicationContext());
    }

    @ReactMethod
    public void setStorage(String key, String value, Callback callback) {
        PreferencesUtils.putString(getReactApplicationContext(), key, value);
        // The callback fires with no arguments only after putString returns, so JavaScript can
        // treat it as a completion signal.
        callback.invoke();
    }

    @ReactMethod
    public void getStorage(String key, Callback callback) {
        String value = PreferencesUtils.getString(getReactApplicationContext(), key);
        callback.invoke(value);
    }
}
