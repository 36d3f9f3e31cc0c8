/*
 * Sends a car-passing approval decision to the server and hands the parsed reply to a
 * DyRequestCallback. The constructor packs its five string arguments into a private params holder
 * and calls excutePost, which builds a signed form with route, token and time plus those five
 * fields. It posts that form at once through the DyNetHttpReqBase request method, passing itself
 * as the DyNetHttpReqCallback. The base then calls onParserData with the reply JSON, which fills
 * the shared DyCarPassingApprovalReturn, and onFinished forwards that object, or null when no
 * return_code was read.
 */
package com.garsavan.dayuanservice.App.Model.dyCarPassingModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestCarPassingApproval extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    public static final String TAG = "DyRequestCarPassingApproval";
    /**
     * Sent as the route form field, together with the fixed base URL used in excutePost.
     */
    public static final String ROUTE_VALUE = "carPassing/passing/approveCarPassing";
    /**
     * Filled by onParserData and read by onFinished; it is set in the constructor before the
     * request starts and never replaced.
     */
    DyCarPassingApprovalReturn dyCarPassingApprovalReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * Construction starts the network request, so each instance makes one approval call.
     * approvalId is sent under employeeId and arrayStringKey under orderId; see the params
     * holder's constants.
     */
    public DyRequestCarPassingApproval(Context context, DyRequestCallback dyRequestCallback, String approvalId, String arrayStringKey, String approvalReason, String approvalStatus, String isParking) {
        mCtx = context;
        this.dyRequestCallback = dyRequestCallback;
        DyCarPassingApprovalParams dyCarPassingApprovalParams = new DyCarPassingApprovalParams();
        dyCarPassingApprovalParams.setParams(approvalId, arrayStringKey, approvalReason, approvalStatus, isParking);
        // Created before excutePost so that onParserData and onFinished always find a result
        // object, since onFinished reads it without a null check.
        this.dyCarPassingApprovalReturn = new DyCarPassingApprovalReturn();
        this.excutePost(dyCarPassingApprovalParams);
    }

    private void excutePost(DyCarPassingApprovalParams dyCarPassingApprovalParams) {
        // Reads the login token stored under LoginToken through DyUtility.
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // The nonce is whole seconds since the epoch: a millisecond clock of 12345678 gives 12345,
        // sent as the text "12345".
        String nonce = String.valueOf(System.currentTimeMillis() / 1000);
        // The same nonce string feeds the token and the time field, so the two travel as a
        // matching pair.
        String token = DyUtility.generateToken(loginToken, nonce);

        Map<String, String> params = new HashMap<>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", nonce);
        // Values are copied from the params holder unchanged, including any null passed to the
        // constructor, since HashMap accepts null values.
        params.put(DyCarPassingApprovalParams.REQUEST_KEY_EMPLOYEEID, dyCarPassingApprovalParams.approverId);
        params.put(DyCarPassingApprovalParams.REQUEST_KEY_ORDERID, dyCarPassingApprovalParams.applyNo);
        params.put(DyCarPassingApprovalParams.REQUEST_KEY_REASON, dyCarPassingApprovalParams.approvalReason);
        params.put(DyCarPassingApprovalParams.REQUEST_KEY_STATUS, dyCarPassingApprovalParams.approvalStatus);
        params.put(DyCarPassingApprovalParams.REQUEST_KEY_ISPARKING, dyCarPassingApprovalParams.isParking);

        // 1 = POST
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject obj) throws JSONException {
        // Logs the whole reply under TAG before parsing.
        DyLogUtils.i(TAG, obj.toString());
        if (this.dyCarPassingApprovalReturn != null) {
            this.dyCarPassingApprovalReturn.parserData(obj);
        }
        return obj;
    }

    @Override
    public void onFinished(int code) {
        // Success is judged only by whether return_code was parsed, and the code argument is not
        // consulted. return_code is read last in parserData, so an earlier missing key also leads
        // to null.
        if (this.dyCarPassingApprovalReturn.return_code != null) {
            this.dyRequestCallback.onFinished(this.dyCarPassingApprovalReturn);
        } else {
            this.dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Holder for the outgoing values; its static constants are the form field names used in
     * excutePost.
     */
    private class DyCarPassingApprovalParams {
        public static final String REQUEST_KEY_EMPLOYEEID="employeeId";
        public String approverId = "";
        public static final String REQUEST_KEY_ORDERID="orderId";
        public String applyNo;
        public static final String REQUEST_KEY_REASON="reasonContents";
        public String approvalReason;
        public static final String REQUEST_KEY_STATUS="approveStatus";
        public String approvalStatus;
        public static final String REQUEST_KEY_ISPARKING="isParking";
        public String isParking;

        public void setParams(String approverId, String applyNo,
                              String approvalReason, String approvalStatus, String isParking) {
            this.approverId = approverId;
            this.applyNo = applyNo;
            this.approvalReason = approvalReason;
            this.approvalStatus = approvalStatus;
            this.isParking = isParking;
        }
    }

    /**
     * Result handed to the callback on success; as an inner class, each instance belongs to its
     * request object.
     */
    public class DyCarPassingApprovalReturn {
        public static final String REQUEST_KEY_SUCCESS              = "success";
        public static final String REQUEST_KEY_RETURN_MSG           = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID          = "employee_id";
        public static final String REQUEST_KEY_RETURN_CODE          = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;
        /**
         * org.json getters throw JSONException on an absent key, so parsing stops at the first
         * missing key and leaves the later fields unset. success must be a boolean or the text
         * true or false, and getString turns numbers into text.
         */
        void parserData(JSONObject obj) throws JSONException
        {
            this.status     = obj.getBoolean(REQUEST_KEY_SUCCESS);
            this.returnMsg = obj.getString(REQUEST_KEY_RETURN_MSG);
            this.employeeId   = obj.getString(REQUEST_KEY_EMPLOYEE_ID);
            this.return_code = obj.getString(REQUEST_KEY_RETURN_CODE);
        }

    }
}
