/*
 * Immutable holder of a response body's text, as OKHttpHelper passes it to onSuccess.
 */
package com.pelrizo.droidlib.net.entity;

/**
 * 请求返回的内容
 */
public class ResponseInfo {
    private final String response;

    public ResponseInfo(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
