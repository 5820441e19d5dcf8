/*
 * Sends GET and POST requests through OKHttpHelper and reports every outcome to a React Native
 * callback as one JSON string. combineUrl turns a relative path into a full address under the
 * fixed base prefix. get or post then checks connectivity, builds a RequestInfo with RequestHelper
 * and sends it asynchronously. A reply is passed through unchanged unless it is empty, unparsable
 * or carries errno "500". Those cases, transport errors and, for post, bad request data all map to
 * one server-busy model built by callBackByService. No connectivity gives errno 60000 before any
 * request is built; the server-side failures give 60001.
 */
package com.pelrizo.android.http;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.pelrizo.android.http.model.ResponseModel;
import com.pelrizo.droidlib.net.ICallback;
import com.pelrizo.droidlib.net.OKHttpHelper;
import com.pelrizo.droidlib.net.entity.HttpException;
import com.pelrizo.droidlib.net.entity.RequestInfo;
import com.pelrizo.droidlib.net.entity.ResponseInfo;
import com.pelrizo.droidlib.net.helper.JsonHelper;
import com.pelrizo.droidlib.net.helper.RequestHelper;
import com.pelrizo.droidlib.util.ULog;
import com.pelrizo.droidlib.util.Util;

import org.json.JSONObject;

/**
 * HTTP 网络请求
 *
 * GET/POST基本请求，统一处理返回值
 */
public class HttpTools {

    /**
     * 默认地址前缀
     */
    private static final String BASE_URL = "http://203.0.113.10:8171/zhjt/appzhjt/";

    /**
     * 组装URL, uri把前面的//都去掉
     * <ul>
     * <li>http://localhost:8080/** (以http://或https://开头的，为完整路径)</li>
     * <li>xxx/yyy （传递域名最后路径）</li>
     * <li>/xxx/yyy （跟对应的域名拼装）</li>
     * </ul>
     *
     * @param uri 接口
     * @return 完整路径
     */
    public static String combineUrl(String uri) {
        // A null uri is treated as empty, so combineUrl(null) returns just the base prefix;
        // surrounding whitespace is trimmed before the scheme test.
        String tmpUri = (uri == null) ? "" : uri.trim();
        if (!tmpUri.startsWith("http://") && !tmpUri.startsWith("https://")) {
            // 需要和BASE_URL拼接
            while (tmpUri.startsWith("/")) {
                // 去掉前面所有的斜杠
                tmpUri = tmpUri.substring(tmpUri.indexOf("/") + 1);
            }
            // Joining leaves exactly one slash between base and path: "//user/login" has both
            // leading slashes stripped to "user/login", and because the base ends with "/" the
            // result is the base followed directly by "user/login".
            String base = BASE_URL.trim();
            if (base.endsWith("/")) {
                tmpUri = base + tmpUri;
            } else {
                tmpUri = base + "/" + tmpUri;
            }
        }
        return tmpUri;
    }

    /**
     * 实现GET请求
     *
     * @param context  上下文
     * @param uri      URL地址
     * @param postData 请求参数
     * @param callback 请求返回处理
     */
    public void get(final Context context, String uri, String postData, final Callback callback) {
        // The offline check comes before the URL is built, so with no network the callback at once
        // receives errno 60000 and no request object is created.
        if (!Util.isNetworkAvailable(context)) {
            //网络不通
            ResponseModel responseModel = new ResponseModel();
            responseModel.setErrno("60000");
            responseModel.setErrmsg("网络不通");
            callback.invoke(JsonHelper.toJSONString(responseModel));
            return;
        }

        // The URL is resolved once and captured as final for the callbacks; unlike post, the data
        // string goes to RequestHelper unparsed, with RequestParameter.EMPTY_GET.
        final String url = combineUrl(uri);
        try {
            //创建RequestInfo对象
            RequestInfo requestInfo = RequestHelper.createRequestInfo(url, RequestParameter.EMPTY_GET, postData);
            //发送请求
            //第2个参数为ICallBack对象，在onSuccess中，第2个参数为ResponseInfo对象，data即为String类型的返回结果
            OKHttpHelper.sendRequest(requestInfo,
                    new ICallback() {
                        // Cache and cancel events produce no callback; only onSuccess and onError
                        // answer the caller.
                        @Override
                        public void onCache(RequestInfo requestInfo, ResponseInfo responseInfo) {
                        }

                        @Override
                        public void onCancel(RequestInfo requestInfo) {
                        }

                        @Override
                        public void onSuccess(RequestInfo requestInfo, ResponseInfo responseInfo) {
                            //成功返回
                            try {
                                // A null ResponseInfo or an empty body counts as a failure, since
                                // there is nothing to forward.
                                if(responseInfo != null && !TextUtils.isEmpty(responseInfo.getResponse())) {
                                    // The body is parsed only to inspect errno; if it is not a
                                    // JSON object the constructor throws and the catch below maps
                                    // it to the server-busy result.
                                    JSONObject object = new JSONObject(responseInfo.getResponse());
                                    // optString gives an empty string when errno is absent, so a
                                    // reply without errno is forwarded as it is; only an errno
                                    // equal to "500" is replaced by errno 60001.
                                    if("500".equals(object.optString("errno"))) {
                                        //错误信息，按照错误处理
                                        callBackByService(callback);
                                    }
                                    else {
                                        //返回信息
                                        callback.invoke(responseInfo.getResponse());
                                    }
                                }
                                else {
                                    //空返回，按照错误处理
                                    callBackByService(callback);
                                }
                            }
                            catch (Exception e) {
                                ULog.error(e.getMessage());
                                //参数格式错误
                                callBackByService(callback);
                            }
                        }

                        // Transport failures drop the HttpException details; the caller only sees
                        // the generic 60001 model.
                        @Override
                        public void onError(RequestInfo requestInfo, HttpException e) {
                            //网络异常
                            callBackByService(callback);
                        }

                    });
        }
        catch (Exception e) {
            ULog.error(e.getMessage());
        }

    }

    /**
     * 实现POST请求
     *
     * @param context    上下文
     * @param uri        URL地址
     * @param postData   POST的json数据
     * @param callback   请求返回处理
     * @param postParams 请求参数类型
     */
    public void post(final Context context, String uri, String postData, final Callback callback, RequestParameter postParams) {
        if (!Util.isNetworkAvailable(context)) {
            //网络不通
            ResponseModel responseModel = new ResponseModel();
            responseModel.setErrno("60000");
            responseModel.setErrmsg("网络不通");
            callback.invoke(JsonHelper.toJSONString(responseModel));
            return;
        }

        final String url = combineUrl(uri);
        // postData must be a JSON object string, and it is parsed inside this try, so plain text
        // or a JSON array reaches the outer catch and is reported as 60001 without any request
        // being sent.
        try {
            //将json字符串转化为jsonObject
            JSONObject dataJson = new JSONObject(postData);
            //创建RequestInfo对象
            RequestInfo requestInfo = RequestHelper.createRequestInfo(url, postParams, dataJson);

            //发送请求
            //第2个参数为ICallBack对象，在onSuccess中，第2个参数为ResponseInfo对象，data即为String类型的返回结果
            OKHttpHelper.sendRequest(requestInfo,
                    new ICallback() {
                        @Override
                        public void onCache(RequestInfo requestInfo, ResponseInfo responseInfo) {
                        }

                        @Override
                        public void onCancel(RequestInfo requestInfo) {
                        }

                        @Override
                        public void onSuccess(RequestInfo requestInfo, ResponseInfo responseInfo) {
                            //成功返回
                            try {
                                if(responseInfo != null && !TextUtils.isEmpty(responseInfo.getResponse())) {
                                    JSONObject object = new JSONObject(responseInfo.getResponse());
                                    // Response handling matches get: the raw body is forwarded
                                    // unless it is empty, unparsable or has errno "500".
                                    if("500".equals(object.optString("errno"))) {
                                        //错误信息，按照错误处理
                                        callBackByService(callback);
                                    }
                                    else {
                                        //返回信息
                                        callback.invoke(responseInfo.getResponse());
                                    }
                                }
                                else {
                                    //空返回，按照错误处理
                                    callBackByService(callback);
                                }
                            }
                            catch (Exception e) {
                                ULog.error(e.getMessage());
                                //参数格式错误
                                callBackByService(callback);
                            }
                        }

                        @Override
                        public void onError(RequestInfo requestInfo, HttpException e) {
                            //网络异常
                            callBackByService(callback);
                        }

                    });
        }
        catch (Exception e) {
            // A failure while preparing or sending the POST still answers the callback, with the
            // server-busy model.
            ULog.error(e.getMessage());
            //参数格式错误
            callBackByService(callback);
        }
    }

    /**
     * 接口返回值为服务器错误
     *
     * @param callback 请求返回处理
     */
    private void callBackByService(Callback callback) {
        // Every failure after the connectivity check ends here, so the caller can tell apart only
        // two error codes: 60000 for no network and 60001 for everything else.
        ResponseModel responseModel = new ResponseModel();
        responseModel.setErrno("60001");
        responseModel.setErrmsg("服务器忙");
        callback.invoke(JsonHelper.toJSONString(responseModel));
    }
}
