/*
 * Cancels a car-pooling entry by posting an employee id and an order id to the user endpoint as
 * soon as the object is constructed. The constructor puts both ids into a params holder and
 * creates the return holder. It then calls excutePost, which fills a form map with the route, a
 * time-based token, the time and the ids, and passes this object to requestWithMethod as the
 * callback. When the response is parsed, onParserData fills the return holder, and onFinished
 * forwards it to the caller's DyRequestCallback, or null when no return_code was read.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPoolingModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * request取消拼车
 */

public class DyRequestDelCarPoolingListById extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestDelCarPoolingListById";
    public static final String ROUTE_VALUE = "carPooling/pooling/delCarPoolingListById";
    DyRequestDelCarPoolingListReturn dyCarPoolingCancelReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    public DyRequestDelCarPoolingListById(Context ctx, DyRequestCallback dyRequestCallback,String employeeId,String orderId){
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyRequestDelCarPoolingListParams dyCarPoolingCancelParams = new DyRequestDelCarPoolingListParams();
        dyCarPoolingCancelParams.setParams(employeeId,orderId);
        // The return holder has to exist before excutePost starts the request, because
        // onParserData only parses into it when it is non-null.
        dyCarPoolingCancelReturn = new DyRequestDelCarPoolingListReturn();
        excutePost(dyCarPoolingCancelParams);
    }

    private void excutePost(DyRequestDelCarPoolingListParams paramsData){
        // The stored login token is not sent as is: it goes through generateToken together with
        // the time string below, and that same time string is sent as "time", so both come from
        // one reading of the clock.
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // current request time used for token generation
        String time = String.valueOf(System.currentTimeMillis());
        Log.i(TAG,"time = " + time);
        token = DyUtility.generateToken(token,time);
        Map<String,String> params = new HashMap<>();
        params.put("route",ROUTE_VALUE);
        params.put("token",token);
        params.put("time",time);
        params.put(DyRequestDelCarPoolingListParams.REQUEST_KEY_EMPLOYEEID,paramsData.employeeId);
        params.put(DyRequestDelCarPoolingListParams.REQUEST_KEY_ORDERID,paramsData.orderId);

        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);
    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if(dyCarPoolingCancelReturn != null){
            dyCarPoolingCancelReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int identify) {
        // return_code is the last of the four keys parserData reads, so it is non-null only when
        // all four were present; for example, a response without "employee_id" throws before
        // return_code is set, and the caller gets null.
        if(dyCarPoolingCancelReturn.return_code != null){
            dyRequestCallback.onFinished(dyCarPoolingCancelReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyRequestDelCarPoolingListReturn{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        void parserData(JSONObject data) throws JSONException {
            status = data.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = data.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = data.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = data.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    /**
     * Only carries the two ids from the constructor to excutePost; its key constants are the form
     * field names the server receives.
     */
    private class DyRequestDelCarPoolingListParams{
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_ORDERID = "orderId";

        public String employeeId = "";
        public String orderId;

        public void setParams(String employeeId,String orderId){
            this.employeeId = employeeId;
            this.orderId = orderId;
        }
    }
}
