/*
 * Receives the outcome of one request, and each method gets back the RequestInfo it was sent with.
 * OKHttpHelper calls only onSuccess and onError.
 */
package com.pelrizo.droidlib.net;

import com.pelrizo.droidlib.net.entity.HttpException;
import com.pelrizo.droidlib.net.entity.RequestInfo;
import com.pelrizo.droidlib.net.entity.ResponseInfo;

/**
 * 网络请求回调
 */
public interface ICallback {

    void onCache(RequestInfo requestInfo, ResponseInfo responseInfo);

    void onCancel(RequestInfo requestInfo);

    void onSuccess(RequestInfo requestInfo, ResponseInfo responseInfo);

    void onError(RequestInfo requestInfo, HttpException e);
}
