/*
 * Title-less dialog that shows the loading layout with an optional message. The title feature must
 * be requested before setContentView, which fixes the constructor's order. setMessage hides the
 * text view when the message is null or empty.
 */
package com.pelrizo.droidlib.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelrizo.droidlib.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
