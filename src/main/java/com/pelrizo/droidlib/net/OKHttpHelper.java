/*
 * Sends a RequestInfo through one shared OkHttp client and reports to an ICallback. A connection
 * failure gives onError with its IO message, a non-2xx status gives onError with "HTTP <code>",
 * and any other reply gives onSuccess with the body text. sendRequest returns at once and the
 * callbacks run on OkHttp's threads, so UI work must be posted to the main thread.
 */
package com.pelrizo.droidlib.net;

import com.pelrizo.droidlib.net.entity.HttpException;
import com.pelrizo.droidlib.net.entity.RequestInfo;
import com.pelrizo.droidlib.net.entity.ResponseInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于OkHttp的异步请求，结果在OkHttp的线程中回调
 */
public class OKHttpHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void sendRequest(final RequestInfo requestInfo, final ICallback callback) {
        Request request = new Request.Builder().url(requestInfo.url).method(requestInfo.method, requestInfo.body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(requestInfo, new HttpException(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status is checked; a 404, for example,
                // yields the error "HTTP 404" without its body.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(requestInfo, new ResponseInfo(body));
                } else {
                    callback.onError(requestInfo, new HttpException("HTTP " + response.code(), null));
                }
            }
        });
    }
}
