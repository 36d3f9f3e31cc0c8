/*
 * Posts the cancelCarPooling route with an employee id and an order id, and reports the server's
 * reply to a DyRequestCallback. The constructor builds the params, creates an empty reply holder
 * and sends the request at once, registering itself as the network callback. onParserData copies
 * the success flag, message, employee id and return code into the holder. onFinished passes the
 * holder on, or null when no return code was read.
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

public class DyRequestCarPoolingCancel extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String TAG = "DyRequestCarPoolingCancel";
    public static final String ROUTE_VALUE = "carPooling/pooling/cancelCarPooling";

    /**
     * Shared by onParserData, which fills it, and onFinished, which reads it without a null check.
     */
    DyCarPoolingCancelReturn dyCarPoolingCancelReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    public DyRequestCarPoolingCancel(Context context, DyRequestCallback dyRequestCallback, String eid, String orderid)
    {
        mCtx = context;
        this.dyRequestCallback = dyRequestCallback;

        DyCarPoolingCancelParams dyCarPoolingCancelParams = new DyCarPoolingCancelParams();
        dyCarPoolingCancelParams.setParams(eid, orderid);
        // Must exist before excutePost, because the request started there calls back into this
        // object.
        dyCarPoolingCancelReturn = new DyCarPoolingCancelReturn();
        excutePost(dyCarPoolingCancelParams);
    }

    private class DyCarPoolingCancelParams
    {
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_ORDERID = "orderId";

        /**
         * Empty by default, but setParams replaces it with whatever eid is passed, including null.
         */
        public String employeeId = "";
        public String orderId;

        public void setParams(String eid, String orderid)
        {
            employeeId = eid;
            orderId = orderid;
        }
    }

    public class DyCarPoolingCancelReturn
    {
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        void parserData(JSONObject jsonObject) throws JSONException
        {
            // Fields are read in order, and a missing key throws JSONException and leaves the
            // later ones unset. getBoolean throws when "success" is neither a boolean nor "true"
            // or "false".
            status= jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            // Read last, so a non-null return_code means all four fields were parsed. onFinished
            // depends on this.
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);

        }
    }

    private void excutePost(DyCarPoolingCancelParams dyCarPoolingCancelParams)
    {
        Map<String, String> requestParams = new HashMap<>();
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Seconds since the epoch, because integer division drops the milliseconds; for example,
        // 12345 ms becomes "12". The same string feeds generateToken and the "time" field.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + time);
        String tokenGen = DyUtility.generateToken(token, time);
        requestParams.put("route", ROUTE_VALUE);
        requestParams.put("token", tokenGen);
        requestParams.put("time", time);
        requestParams.put(DyCarPoolingCancelParams.REQUEST_KEY_EMPLOYEEID, dyCarPoolingCancelParams.employeeId);
        requestParams.put(DyCarPoolingCancelParams.REQUEST_KEY_ORDERID, dyCarPoolingCancelParams.orderId);

        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", requestParams, this);
    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException{
        Log.i(TAG, "parserData: 返回参数：" + response.toString());
        if(dyCarPoolingCancelReturn != null){
            dyCarPoolingCancelReturn.parserData(response);
        }

        return response;
    }

    @Override
    public void onFinished(int code) {
        // When parsing never reached the return_code assignment, the field stays null and the
        // callback receives null instead of a partly filled holder.
        if(dyCarPoolingCancelReturn.return_code != null){
            dyRequestCallback.onFinished(dyCarPoolingCancelReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }
}
