/*
 * Asks the supermarket goods route for the pay status of one order and passes the parsed reply to
 * a DyRequestCallback. The constructor fills the params object and sends the request through
 * excutePost at once. onParserData copies success, return_msg and employee_id into the shared
 * DyGetOrderStatusRetrun. onFinished forwards that object only when return_msg was set, and null
 * otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetOrderStatus extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE = "superMarket/goods/getOrderPayStatus";
    DyGetOrderStatusRetrun dyGetOrderStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * employee_id and orderId become the employeeId and orderId form fields. The request is sent
     * before the constructor returns.
     */
    public DyRequestGetOrderStatus(Context ctx, DyRequestCallback callback,String employee_id,String orderId){
        mCtx = ctx;
        dyRequestCallback = callback;
        dyGetOrderStatusRetrun = new DyGetOrderStatusRetrun();
        DyGetOrderStatusParams dyGetOrderStatusParams = new DyGetOrderStatusParams();
        dyGetOrderStatusParams.setParams(employee_id,orderId);
        excutePost(dyGetOrderStatusParams);
    }

    private void excutePost(DyGetOrderStatusParams dyGetOrderStatusParams){
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // The time here is in whole seconds, because the division truncates; e.g. 1234567 ms gives
        // "1234". The same string feeds generateToken and the time field.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        token = DyUtility.generateToken(token,sTime);
        Map<String, String> map = new HashMap<>();
        map.put("route",ROUTE_VALUE);
        map.put("token", token);
        map.put("time",sTime);
        // The keys come from the DyGetOrderStatusParams constants, giving employeeId and orderId.
        map.put(dyGetOrderStatusParams.REQUEST_KEY_EMPLOYEE_ID,dyGetOrderStatusParams.employeeId);
        map.put(dyGetOrderStatusParams.REQUEST_KEY_ORDER_ID,dyGetOrderStatusParams.orderId);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",map,this);
    }
    @Override
    public Object onParserData(JSONObject data) throws JSONException {
        if (dyGetOrderStatusRetrun != null){
            dyGetOrderStatusRetrun.parserData(data);
        }
        return data;
    }

    @Override
    public void onFinished(int statusCode) {
        // returnMsg is parsed after success. If success is missing or is not a boolean, getBoolean
        // throws first and returnMsg stays null, so the caller gets null. A reply with success
        // false but a message still counts as a result.
        if(dyGetOrderStatusRetrun.returnMsg == null){
            dyRequestCallback.onFinished(null);
        }else{
            dyRequestCallback.onFinished(dyGetOrderStatusRetrun);
        }
    }

    private class DyGetOrderStatusParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        public String employeeId;
        public String orderId;
        public void setParams(String id,String orderId){
            this.employeeId = id;
            this.orderId = orderId;
        }
    }
    public class DyGetOrderStatusRetrun{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        /**
         * Holds the reply's success flag; check it separately from the object being non-null.
         */
        public boolean status;
        public String returnMsg;
        public String employeeId;
        public DyGetOrderStatusRetrun(){

        }
        /**
         * Fields are read in a fixed order, and each getter throws on a missing key. Any fields
         * read before the throw keep their values.
         */
        void parserData(JSONObject data)throws  JSONException{
            status = data.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = data.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = data.getString(REQUEST_KEY_EMPLOYEE_ID);
        }
    }
}
