/*
 * Posts the approveCarPooling route with employee, order, application and status values, and
 * reports the server's reply to a DyRequestCallback. The constructor gathers these four values
 * into a params object, creates the reply holder and sends the request at once, with itself as the
 * network callback. onParserData copies success, message, employee id and return code into the
 * holder. onFinished forwards the holder when a return code was read, or null otherwise.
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

public class DyRequestCarPoolingApprove extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String TAG = "DyRequestCarPoolingApprove";
    public static final String ROUTE_VALUE = "carPooling/pooling/approveCarPooling";

    /**
     * Filled by onParserData and dereferenced by onFinished without a check, so it is created in
     * the constructor before the request starts.
     */
    DyCarPoolingApproveReturn dyCarPoolingApproveReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    /**
     * status is passed through as a string and sent under the key approvalStatus. Its value is not
     * checked here.
     */
    public DyRequestCarPoolingApprove(Context context, DyRequestCallback dyRequestCallback, String eid, String orderid, String applyid, String status)
    {
        mCtx = context;
        this.dyRequestCallback = dyRequestCallback;

        DyCarPoolingApproveParams dyCarPoolingApproveParams = new DyCarPoolingApproveParams();
        dyCarPoolingApproveParams.setParams(eid, orderid, applyid, status);
        // Created before excutePost because this object is the callback for the request started
        // there.
        dyCarPoolingApproveReturn = new DyCarPoolingApproveReturn();
        excutePost(dyCarPoolingApproveParams);
    }

    private class DyCarPoolingApproveParams
    {
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_ORDERID = "orderId";
        public static final String REQUEST_KEY_APPLYID = "applyId";
        /**
         * The key sent for status is approvalStatus, not the constructor's parameter name. Only
         * this key reaches the server.
         */
        public static final String REQUEST_KEY_STATUS = "approvalStatus";

        public String employeeId = "";
        public String orderId;
        public String applyId;
        public String approvalStatus;

        public void setParams(String eid, String orderid, String applyid, String status)
        {
            employeeId = eid;
            orderId = orderid;
            applyId = applyid;
            approvalStatus = status;
        }
    }

    public class DyCarPoolingApproveReturn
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
            // A missing key throws JSONException at its line and leaves the later fields unset.
            // getBoolean also throws for a "success" value that is neither a boolean nor "true" or
            // "false".
            status= jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            // Assigned last, so a non-null return_code shows the whole reply was read.
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    private void excutePost(DyCarPoolingApproveParams dyCarPoolingApproveParams)
    {
        Map<String, String> requestParams = new HashMap<>();
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Seconds since the epoch, e.g. 12345 ms becomes "12". The same string is used for the
        // token and for "time".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + time);
        String tokenGen = DyUtility.generateToken(token, time);
        requestParams.put("route", ROUTE_VALUE);
        requestParams.put("token", tokenGen);
        requestParams.put("time", time);
        requestParams.put(DyCarPoolingApproveParams.REQUEST_KEY_EMPLOYEEID, dyCarPoolingApproveParams.employeeId);
        requestParams.put(DyCarPoolingApproveParams.REQUEST_KEY_ORDERID, dyCarPoolingApproveParams.orderId);
        requestParams.put(DyCarPoolingApproveParams.REQUEST_KEY_APPLYID, dyCarPoolingApproveParams.applyId);
        // A null applyId or status is stored in the map as null. How requestWithMethod sends such
        // a value is decided there.
        requestParams.put(DyCarPoolingApproveParams.REQUEST_KEY_STATUS, dyCarPoolingApproveParams.approvalStatus);

        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://carpool-api.example/dy_project/user/", requestParams, this);
    }

    @Override
    public Object onParserData(JSONObject response) throws JSONException{
        Log.i(TAG, "parserData: 返回参数：" + response.toString());
        if(dyCarPoolingApproveReturn != null){
            dyCarPoolingApproveReturn.parserData(response);
        }

        return response;
    }

    @Override
    public void onFinished(int code) {
        // The holder is forwarded only once return_code has been assigned. Otherwise the callback
        // gets null.
        if(dyCarPoolingApproveReturn.return_code != null){
            dyRequestCallback.onFinished(dyCarPoolingApproveReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }
}
