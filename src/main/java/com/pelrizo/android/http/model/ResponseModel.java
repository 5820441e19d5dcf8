/*
 * Error number and message from an API reply, both strings; only setters are offered.
 */
package com.pelrizo.android.http.model;

/**
 * 接口返回的错误信息
 */
public class ResponseModel {
    private String errno;
    private String errmsg;

    public void setErrno(String errno) {
        this.errno = errno;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
