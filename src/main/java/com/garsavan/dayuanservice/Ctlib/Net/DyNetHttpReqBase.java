/*
 * Adapts the DyNetRequestBase request machinery to the simpler DyNetHttpReqCallback.
 * requestWithMethod stores the caller's callback and starts a POST or GET with this object as the
 * request callback. Parsing is handed to the callback's onParserData, and completion is reported
 * through onFinished only as a success or failure code.
 */
package com.garsavan.dayuanservice.Ctlib.Net;

import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.DyNetRequestBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetworking.DyNetRequestCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求基类
 */
public class DyNetHttpReqBase extends DyNetRequestBase implements
        DyNetRequestCallback {
    /**
     * This field is shared by all calls on this instance. A new requestWithMethod call replaces
     * it, so results from an earlier request would reach the newer callback.
     */
    DyNetHttpReqCallback networkingCallback = null;

    private static final String TAG = "DyNetHttpReqBase";

    public static final int RequestMethodTypePost = 1;
    public static final int RequestMethodTypeGet = 2;

    public void requestWithMethod(int reqeuestType, String url,
                                  Map<String, String> params, DyNetHttpReqCallback callBack) {
        networkingCallback = callBack;
        // A type other than 1 or 2 starts no request, yet the callback has already been stored.
        if(reqeuestType == RequestMethodTypePost){
            Log.i(TAG, "onStartTaskPost");
            super.onStartTaskPost(this, url, params);
        }else if(reqeuestType == RequestMethodTypeGet){
            Log.i(TAG, "onStartTaskGet");
            super.onStartTaskGet(this, url, params);
        }
    }

    @Override
    public Object parserData(JSONObject json) throws JSONException {
        // There is no null check here, so parsing relies on requestWithMethod having set a
        // non-null callback.
        return networkingCallback.onParserData(json);
    }

    @Override
    public void requestParserFinishedOnAysncTask(Object data) {

    }

    @Override
    public boolean requestFailed(String result) {
        if (networkingCallback != null) {
            networkingCallback
                    .onFinished(DyNetHttpReqCallback.NET_HTTP_REQ_CALLBACK_FINISHED_FAILED);
        }
        return false;
    }

    @Override
    public void requestSuccess(Object data) {
        if (networkingCallback != null) {
            networkingCallback
                    .onFinished(DyNetHttpReqCallback.NET_HTTP_REQ_CALLBACK_FINISHED_SUCCESS);
        }
    }

    @Override
    public void uploadProgress(long countLength, long alreadyLength) {

    }

    @Override
    public void requestCancel() {

    }

    @Override
    public boolean handleCode(int code, String message) {
        return false;
    }
}
