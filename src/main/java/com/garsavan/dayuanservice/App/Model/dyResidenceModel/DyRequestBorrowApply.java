/*
 * Submits an application to borrow a registration plate and hands the parsed server reply back to
 * the caller. The constructor does all the work: it packs the eight form values into a params
 * holder, creates an empty reply holder and posts at once, so each instance sends exactly one
 * request. The instance is passed as its own network callback. onParserData fills the reply
 * holder, and onFinished reads it to decide what the caller's DyRequestCallback receives.
 */
package com.garsavan.dayuanservice.App.Model.dyResidenceModel;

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
 * @description: 申请领牌借牌
 */

public class DyRequestBorrowApply extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    /**
     * Sent as the route value in the post body. The endpoint URL is the same in every request
     * class of this package, so this string is what marks the operation.
     */
    public static final String ROUTE_VALUE = "flowManagement/flow/applyRegisterBorrow";	//数据post路由
    public static final String TAG = "DyRequestBorrowApply";

    /**
     * Created in the constructor before the post is sent, so it is non-null when the callbacks
     * read it. onFinished dereferences it without a null check.
     */
    DyRequestBorrowApplyReturn dyRequestBorrowApplyReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * All eight values are passed through as strings without validation. A null argument becomes a
     * null value in the post parameter map.
     */
    public DyRequestBorrowApply(Context ctx, DyRequestCallback dycallback, String employeeId, String borrowName, String borrowTel, String borrowLicense, String borrowReason, String isJob, String isSelf, String deptId){

        mCtx = ctx;
        this.dyRequestCallback = dycallback;

        DyRequestBorrowApplyParams dyCarPassingApplyParams = new DyRequestBorrowApplyParams();
        dyCarPassingApplyParams.setParams(employeeId, borrowName, borrowTel, borrowLicense,
                borrowReason, isJob, isSelf, deptId);
        // Created before excutePost so the holder already exists whenever onParserData writes into
        // it.
        dyRequestBorrowApplyReturn = new DyRequestBorrowApplyReturn();

        excutePost(dyCarPassingApplyParams);


        }


    private void excutePost(DyRequestBorrowApplyParams dyCarPassingApplyParams){

        // The login token saved in shared preferences is combined with the current time to produce
        // the per-request token.
        String logintoken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Milliseconds since the epoch, as a decimal string. One reading of the clock feeds both
        // generateToken and the time field, so the two always agree.
        String sTime = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(logintoken,sTime);

        // 设置post的对应入参
        Map<String, String> paramHashMap = new HashMap<String, String>();
        // The fixed keys route, token and time come first. The form fields follow under the key
        // names defined in the params class.
        paramHashMap.put("route", ROUTE_VALUE);
        paramHashMap.put("token", token);
        paramHashMap.put("time", sTime);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_EMPLOYEEID, dyCarPassingApplyParams.employeeId);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_BORROWNAME, dyCarPassingApplyParams.borrowName);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_BORROWTEL, dyCarPassingApplyParams.borrowTel);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_BORROWLICENSE, dyCarPassingApplyParams.borrowLicense);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_BORROWREASON, dyCarPassingApplyParams.borrowReason);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_ISJOB, dyCarPassingApplyParams.isJob);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_ISSELF, dyCarPassingApplyParams.isSelf);
        paramHashMap.put(DyRequestBorrowApplyParams.REQUEST_KEY_DEPT_ID, dyCarPassingApplyParams.deptId);
        // 1: POST
        requestWithMethod(RequestMethodTypePost, "http://api-host.example/dy_project/user/", paramHashMap, this);

    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, jsonObject.toString());
        if (null != dyRequestBorrowApplyReturn) {
            dyRequestBorrowApplyReturn.parserData(jsonObject);
        }
        // Returns the raw JSON unchanged. The parsed values live in the reply holder, not in this
        // return value.
        return jsonObject;
    }

    @Override
    public void onFinished(int errorCode) {
        // errorCode is not read. parserData reads return_code last, so a non-null value means
        // every field was parsed. Any earlier missing key throws and leaves it null, and the
        // caller then gets null instead of a partly filled object.
        if( null != dyRequestBorrowApplyReturn.return_code ){
            dyRequestCallback.onFinished(dyRequestBorrowApplyReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    public class DyRequestBorrowApplyReturn{

        public final static String REQUEST_KEY_SUCCESS = "success";
        public final static String REQUEST_KEY_RETURN_MSG = "return_msg";
        public final static String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public final static String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        /**
         * The org.json getters throw JSONException on a missing or unconvertible key, so fields
         * fill in order until the first failure. For example, a reply with success and return_msg
         * but no employee_id leaves employeeId and return_code null.
         */
        void parserData(JSONObject jObject) throws  JSONException{
            status = jObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    /**
     * Holder for the form values. Its constants are the post keys that excutePost uses.
     */
    private class DyRequestBorrowApplyParams{

        public final static String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public final static String REQUEST_KEY_BORROWNAME = "borrowName";
        public final static String REQUEST_KEY_BORROWTEL = "borrowTel";
        public final static String REQUEST_KEY_BORROWLICENSE = "borrowLicense";
        public final static String REQUEST_KEY_BORROWREASON = "borrowReason";
        public final static String REQUEST_KEY_ISJOB = "isJob";
        public final static String REQUEST_KEY_ISSELF = "isSelf";
        public final static String REQUEST_KEY_DEPT_ID = "deptId";

        /**
         * The empty-string default never reaches the request, because setParams always overwrites
         * it with the constructor argument, null included.
         */
        public String employeeId = "";
        public String borrowName;
        public String borrowTel;
        public String borrowLicense;
        public String borrowReason;
        public String isJob;
        public String isSelf;
        public String deptId;

        public void setParams(String Id, String borrowName, String borrowTel, String borrowLicense,
                              String borrowReason, String isJob, String isSelf, String deptId){
            this.employeeId = Id;
            this.borrowName = borrowName;
            this.borrowTel = borrowTel;
            this.borrowLicense = borrowLicense;
            this.borrowReason = borrowReason;
            this.isJob = isJob;
            this.isSelf = isSelf;
            this.deptId = deptId;
        }
    }
}
