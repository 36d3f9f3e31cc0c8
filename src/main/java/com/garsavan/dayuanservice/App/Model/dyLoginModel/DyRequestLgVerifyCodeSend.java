/*
 * Sends a verification-code request for a phone number and reports the outcome to a
 * DyRequestCallback. The constructor stores the callback, packs type, telephone, uuid and terminal
 * id into a params holder and posts at once. onParserData fills a DyLgVerifyCodeSendReturn from
 * the JSON reply, and onFinished passes that object on when its success flag is true, or null
 * otherwise. Unlike the promotion requests below, this one sends no token or time field.
 */
package com.garsavan.dayuanservice.App.Model.dyLoginModel;

import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe : 验证码发送接口
 */

public class DyRequestLgVerifyCodeSend extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestLgVerifyCodeSend";

    public static final String ROUTE_VALUE = "userAccount/account/verifyCodeSend";

    /**
     * Created in the constructor before the post, so it is already set whenever onParserData or
     * onFinished runs on this instance.
     */
    DyLgVerifyCodeSendReturn dyLgVerifyCodeSendReturn = null;

    DyRequestCallback dyRequestCallback = null;

    public DyRequestLgVerifyCodeSend(DyRequestCallback dyRequestCallback, String type, String tEL, String uuID, String terminalId) {
        this.dyRequestCallback = dyRequestCallback;

        DyLgVerifyCodeSendParams dyLgVerifyCodeSendParams = new DyLgVerifyCodeSendParams();
        dyLgVerifyCodeSendParams.setParams(type, tEL, uuID, terminalId);
        dyLgVerifyCodeSendReturn = new DyLgVerifyCodeSendReturn();

        // The request fires from the constructor, so creating an instance is what sends the code;
        // the params holder is not kept after this call.
        excutePost(dyLgVerifyCodeSendParams);

    }

    public void excutePost(DyLgVerifyCodeSendParams dyLgVerifyCodeSendParams) {
        Map<String, String> params = new HashMap<>();

        // The other four keys mirror the constants in DyLgVerifyCodeSendParams but are written as
        // literals here, so renaming a constant does not change what is sent.
        params.put("route", ROUTE_VALUE);
        params.put("type", dyLgVerifyCodeSendParams.type);
        params.put("telephone", dyLgVerifyCodeSendParams.telephone);
        params.put("uuid", dyLgVerifyCodeSendParams.uuId);
        params.put("terminalId", dyLgVerifyCodeSendParams.terminalId);

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://dayuan.example/dy_project/user/", params, this);
    }


    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        Log.i(TAG, "parserData: 返回参数：" + response.toString());
        // A missing or non-boolean success key throws before status is assigned, so status stays
        // false.
        if (dyLgVerifyCodeSendReturn != null) {
            dyLgVerifyCodeSendReturn.parserData(response);
        }
        return response;
    }

    @Override
    public void onFinished(int code) {

        // status is true only if the reply parsed with success true; a failure reply and an
        // unparsed one both give the caller null, so returnMsg does not reach it on failure.
        if (dyLgVerifyCodeSendReturn.status) {
            dyRequestCallback.onFinished(dyLgVerifyCodeSendReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyLgVerifyCodeSendReturn {
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";

        /**
         * Defaults to false so a reply that never parsed counts as a failure in onFinished.
         */
        public boolean status = false;
        public String returnMsg = "";

        DyLgVerifyCodeSendReturn() {

        }

        void parserData(JSONObject response) throws JSONException {
            status = response.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = response.getString(REQUEST_KEY_RETURN_MSG);
        }

    }

    public static class DyLgVerifyCodeSendParams {
        public static final String REQUEST_KEY_TYPE = "type";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUSET_KEY_UUID = "uuid";
        public static final String REQUEST_KEY_TERMINAL_ID = "terminalId";
        public String type;
        public String telephone;
        public String uuId;
        public String terminalId;

        public void setParams(String type, String tEL, String uuID, String terminalId) {
            this.type = type;
            this.telephone = tEL;
            this.uuId = uuID;
            this.terminalId = terminalId;
        }

    }
}
