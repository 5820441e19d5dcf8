/*
 * Fixed set of request kinds, each an HTTP method plus whether a POST body goes as a form. The
 * private constructor limits callers to the three constants.
 */
package com.pelrizo.android.http;

/**
 * 请求参数类型：请求方法，以及POST的数据以表单还是JSON发送
 */
public class RequestParameter {

    public static final RequestParameter EMPTY_GET = new RequestParameter("GET", false);

    public static final RequestParameter EMPTY = new RequestParameter("POST", false);

    public static final RequestParameter EMPTY_POST_FORM = new RequestParameter("POST", true);

    public final String method;
    public final boolean form;

    private RequestParameter(String method, boolean form) {
        this.method = method;
        this.form = form;
    }
}
