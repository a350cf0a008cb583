/*
 * Adapts a ProtocolRequest and its ResultCallback to the ContextTask life cycle. onStart sends the
 * request through a new HttpRequester, stopSession (and so cancel) cancels it, and onResult
 * reports a code and description to the callback with a null value. onStop does nothing, and all
 * four overrides are final.
 */
package com.baidu.platformsdk.api;

import android.content.Context;

import com.baidu.platformsdk.ResultCallback;
import com.baidu.platformsdk.core.HttpRequester;
import com.baidu.platformsdk.core.ProtocolRequest;

public class CallbackTask<T> extends ContextTask {

    public ProtocolRequest<T> request;
    public ResultCallback<T> callback;
    public HttpRequester requester;

    public CallbackTask(Context context, ProtocolRequest<T> request, ResultCallback<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void onStart(Context context) {
        // A new requester is made on every start, so starting twice replaces the stored requester
        // and only the latest one can be cancelled.
        requester = HttpRequester.create();
        requester.send(request, callback);
    }

    @Override
    public final void onStop(Context context) {

    }

    @Override
    public final void onResult(Context context, int resultCode, String resultDesc) {
        // The callback may be null, as logoutAccessToken passes, so the result is then dropped.
        if (null != callback)
            callback.onCallback(resultCode, resultDesc, null);
    }

    @Override
    public final void stopSession() {
        // Nulling the field makes a second stop do nothing; before onStart there is nothing to
        // cancel.
        if (null != requester) {
            requester.cancel();
            requester = null;
        }
    }
}
