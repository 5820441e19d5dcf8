/*
 * Immutable description of one request, built by RequestHelper and sent by OKHttpHelper; body is
 * null for GET.
 */
package com.pelrizo.droidlib.net.entity;

import okhttp3.RequestBody;

/**
 * 一次请求的地址、方法和请求体（GET时为null）
 */
public class RequestInfo {
    public final String url;
    public final String method;
    public final RequestBody body;

    public RequestInfo(String url, String method, RequestBody body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }
}
