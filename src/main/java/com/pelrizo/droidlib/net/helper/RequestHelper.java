/*
 * Turns a URL and a RequestParameter into a RequestInfo. The string overload appends a query
 * string and sends no body; the JSONObject overload builds either a form or a JSON body.
 */
package com.pelrizo.droidlib.net.helper;

import android.text.TextUtils;

import com.pelrizo.android.http.RequestParameter;
import com.pelrizo.droidlib.net.entity.RequestInfo;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 按请求参数类型创建RequestInfo
 */
public class RequestHelper {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * GET：params为查询字符串，拼接在url之后
     */
    public static RequestInfo createRequestInfo(String url, RequestParameter parameter, String params) {
        // Appends with & when the URL already has a query and with ? otherwise, e.g. a/b?x=1 plus
        // y=2 becomes a/b?x=1&y=2. Null or empty params leave the URL unchanged.
        if (!TextUtils.isEmpty(params)) {
            url = url + (url.contains("?") ? "&" : "?") + params;
        }
        return new RequestInfo(url, parameter.method, null);
    }

    /**
     * POST：按参数类型以表单或JSON发送data
     */
    public static RequestInfo createRequestInfo(String url, RequestParameter parameter, JSONObject data) {
        RequestBody body;
        if (parameter.form) {
            FormBody.Builder form = new FormBody.Builder();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns every value into text, so a nested object becomes its JSON
                // string as one form field.
                form.add(key, data.optString(key));
            }
            body = form.build();
        } else {
            body = RequestBody.create(JSON, data.toString());
        }
        return new RequestInfo(url, parameter.method, body);
    }
}
