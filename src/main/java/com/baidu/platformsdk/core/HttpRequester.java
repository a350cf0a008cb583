/*
 * Runs protocol requests as HTTP POST and reports each outcome through the request's own setResult
 * and notifyCallback. send must be called on the main thread; it wraps the callback with
 * CallbackAdapter and hands the work to requestExecutor. There, doRequest, which refuses the main
 * thread, checks connectivity, encodes and writes the body, reads a 2xx response and lets the
 * request parse it. The cancelled flag, set by cancel, is checked once before the body is sent and
 * once after the response is read. upload posts a token through HttpClientHelper on its own
 * executor and never invokes the callback it is given.
 */
package com.baidu.platformsdk.core;

import android.os.Looper;

import com.baidu.platformsdk.CallbackAdapter;
import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginTokenPair;
import com.baidu.platformsdk.api.Cancellable;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.NetworkUtils;
import com.baidu.platformsdk.utils.ThreadPools;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP请求处理器
 */
public class HttpRequester implements Cancellable {

    public static final int BUFFER_SIZE = 512; // 缓冲区大小
    /**
     * Once set, it stays set for this instance, so any later doRequest on the same instance also
     * ends in request.cancel when it reaches a check.
     */
    public boolean cancelled = false; // 是否已取消请求

    /**
     * Shared by all instances: requestExecutor runs dispatched requests, uploadExecutor runs
     * upload, and pooledExecutor is used in this class only through its getter.
     */
    public static ExecutorService requestExecutor = Executors
            .newCachedThreadPool(); // 请求执行器
    public static ExecutorService pooledExecutor = ThreadPools.newExecutor(); // 线程池执行器
    public static ExecutorService uploadExecutor = Executors
            .newCachedThreadPool(); // 上传执行器

    /**
     * 获取请求执行器
     *
     * @return 请求执行器实例
     */
    public static ExecutorService getRequestExecutor() {
        return requestExecutor;
    }

    /**
     * 获取线程池执行器
     *
     * @return 线程池执行器实例
     */
    public static ExecutorService getPooledExecutor() {
        return pooledExecutor;
    }

    /**
     * 构造函数
     */
    public HttpRequester() {
        // Default constructor
    }

    /**
     * 创建HttpRequester实例
     *
     * @return HttpRequester实例
     */
    public static HttpRequester create() {
        return new HttpRequester();
    }

    /**
     * 发送请求
     *
     * @param request 协议请求对象
     * @param callback 结果回调
     * @param <T> 泛型，表示请求的结果数据类型
     */
    public <T> void send(ProtocolRequest<T> request, ResultCallback<T> callback) {
        // Only the main thread may call send, and only worker threads may call doRequest, so a
        // request always crosses a thread before any network work.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }

        // 提交请求到线程池进行后台处理
        dispatch(request, callback);
    }

    /**
     * 分发请求到线程池中执行
     *
     * @param request 协议请求对象
     * @param callback 结果回调
     * @param <T> 泛型，表示请求的结果数据类型
     */
    private <T> void dispatch(final ProtocolRequest<T> request,
            ResultCallback<T> callback) {
        // The callback is wrapped before the work is submitted, so doRequest receives the adapter
        // rather than the caller's callback.
        final ResultCallback<T> adapter = CallbackAdapter.wrap(callback);
        requestExecutor.submit(new Runnable() {
            @Override
            public void run() {
                doRequest(request, adapter);
            }
        });
    }

    /**
     * 通知连接错误
     *
     * @param request 协议请求对象
     * @param callback 结果回调
     * @param <T> 泛型，表示请求的结果数据类型
     */
    private <T> void notifyConnectError(ProtocolRequest<T> request,
            ResultCallback<T> callback) {
        // Code -1 marks network failures: no connectivity, a non-2xx status or an IOException.
        // Integer.MIN_VALUE marks an encoding failure or any other exception.
        request.setResult(-1, request.netErrorMessage("connect error"));
        request.notifyCallback(callback);
    }

    /**
     * 执行请求
     *
     * @param request 协议请求对象
     * @param callback 结果回调
     * @param <T> 泛型，表示请求的结果数据类型
     */
    public <T> void doRequest(final ProtocolRequest<T> request,
            final ResultCallback<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        request.setCallback(callback);

        Logger.info("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction()
                + " START");
        Logger.debug("BaiduPlatformSDK",
                "REQUEST URL: " + request.resolveUrl());

        // 检查网络是否可用
        if (!NetworkUtils.isNetworkAvailable(request.getContext())) {
            // Without a network, no connection is opened; the result is -1 with the "Net not
            // connected." message.
            Logger.info("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction()
                    + " Network Not Avaliable");
            request.setResult(-1,
                    request.netErrorMessage("Net not connected."));
            request.notifyCallback(callback);
            return;
        }

        HttpURLConnection connection = null;
        try {
            // 创建连接
            connection = NetworkUtils.openConnection(request.getContext(),
                    new URL(request.resolveUrl()));
            connection.setRequestMethod("POST");
            byte[] uploadData = request.encodePacket(); // 上传的数据

            // A null packet ends the request with Integer.MIN_VALUE before any bytes are sent; the
            // finally block still disconnects the connection already opened.
            if (uploadData == null) {
                request.setResult(Integer.MIN_VALUE,
                        request.errorMessage("encode error"));
                request.notifyCallback(callback);
                return;
            }

            // 设置请求头
            request.applyHeaders(connection);
            Logger.info("BaiduPlatformSDK", "REQUEST ACT: " + request.getAction()
                    + " EXECUTE START");

            // First cancellation check, after the headers are set but before the body is written,
            // so a cancel caught here sends nothing.
            if (cancelled) {
                request.cancel(callback);
                return;
            }

            // 发送数据
            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(uploadData);
            out.flush();
            out.close();

            // 2xx认为成功
            int resCode = connection.getResponseCode();
            // Any status from 200 to 299 counts as success, so 204 still reads the body stream. A
            // status such as 304 or 500 yields -1 with the message built from "http %d".
            if (resCode >= 200 && resCode < 300) {
                // read response data
                ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
                byte[] readBuffer = new byte[BUFFER_SIZE];
                int readSize = 0;

                InputStream responseStream = connection.getInputStream();

                // Copies the body in 512-byte chunks until end of stream, so the whole response is
                // held in memory before it is parsed.
                while ((readSize = responseStream.read(readBuffer)) != -1) {
                    byteOutStream.write(readBuffer, 0, readSize);
                }

                byte[] data = byteOutStream.toByteArray(); // 返回的数据
                byteOutStream.flush();
                byteOutStream.close();
                Logger.info("BaiduPlatformSDK", "REQUEST ACT: "
                        + request.getAction() + " EXECUTE END");

                // Second cancellation check: the response was read in full but is dropped without
                // parsing.
                if (cancelled) {
                    request.cancel(callback);
                    return;
                }
                // handle packet
                request.handleResponse(data);

                // When response handling has shown an error dialog, the callback is not notified
                // at all.
                if (request.errorDialogShown) { // 当请求错误，并且显示了错误dialog
                    return;
                }

                // final result callback
                request.notifyCallback(callback);

            } else {
                Logger.info("BaiduPlatformSDK", "REQUEST ACT: "
                        + request.getAction() + " " + "HTTP ERR: " + resCode);
                request.setResult(-1,
                        request.netErrorMessage("http %d", resCode));
                request.notifyCallback(callback);
            }
        } catch (IOException e) {
            // An IOException is reported as a connect error with code -1. A SocketTimeoutException
            // additionally passes the action and URL to the passport context's messageCallback.
            Logger.debug(HttpRequester.class.getSimpleName(), e.toString());
            notifyConnectError(request, callback);
            e.printStackTrace();

            if (e instanceof SocketTimeoutException) {
                BDPlatformPassportContext.getInstance().messageCallback(
                        request.getAction(), request.resolveUrl());
            }

        } catch (Exception e) {
            // Any other exception is reported with Integer.MIN_VALUE and the exception's message,
            // which may be null.
            Logger.debug(HttpRequester.class.getSimpleName(), e.toString());
            notifyError(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every path after the connection is opened, including the early returns for
            // encode failure and cancellation.
            disconnect(connection);
        }
    }

    /**
     * 断开连接
     *
     * @param connection HTTP连接
     */
    private void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * 通知错误
     *
     * @param request 协议请求对象
     * @param callback 结果回调
     * @param msg 错误信息
     * @param <T> 泛型，表示请求的结果数据类型
     */
    private <T> void notifyError(ProtocolRequest<T> request,
            ResultCallback<T> callback, String msg) {
        request.setResult(Integer.MIN_VALUE, msg);
        request.notifyCallback(callback);
    }

    @Override
    public void cancel() {
        // Takes effect only at the two checks in doRequest; a body write or response read already
        // under way carries on until the next check.
        cancelled = true;
    }

    /**
     * 上传数据
     *
     * @param info 登录令牌信息
     * @param adapter 结果回调
     * @param <T> 泛型，表示请求的结果数据类型
     */
    public <T> void upload(final LoginTokenPair info,
            final ResultCallback<T> adapter) {

        // The token is sent as UTF-8 text to the request that HttpClientHelper builds from the app
        // key. A failure in execute2 is ignored and not retried, and a 200 or 206 status ends the
        // task just as any other status does.
        uploadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    RequestBody body = RequestBody.create(MediaType
                            .parse("application/text; charset=utf-8"), info
                            .getToken());
                    Request request = HttpClientHelper.newPostRequest(
                            info.getAppKey(), body);
                    try {
                        response = HttpClientHelper.execute2(request);
                    } catch (Exception e) {
                        // just try once
                    }
                    int resCode = response.code();

                    if (resCode == 200 || resCode == 206) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
