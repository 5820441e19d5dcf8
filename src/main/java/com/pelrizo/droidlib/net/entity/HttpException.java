/*
 * Request failure; the cause is null when only the status code failed.
 */
package com.pelrizo.droidlib.net.entity;

/**
 * 网络请求异常：连接失败或HTTP状态码不是2xx
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
