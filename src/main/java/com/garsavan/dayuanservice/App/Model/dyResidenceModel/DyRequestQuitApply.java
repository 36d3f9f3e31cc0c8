/*
 * Submits an application made of an employee id, a name, phone, licence and reason, two flags and
 * a department id, and reports the server's answer to a DyRequestCallback. The constructor copies
 * the arguments into DyRequestQuitApplyParams, creates an empty DyRequestQuitApplyReturn and calls
 * excutePost. excutePost posts them along with route, a token and the time. onParserData fills the
 * return object from the response, and onFinished hands it to the callback, or null when
 * return_code stayed unset.
 */
package com.garsavan.dayuanservice.App.Model.dyResidenceModel;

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

public class DyRequestQuitApply extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG="DyRequestQuitApply";
    public static final String ROUTE_VALUE="flowManagement/flow/applyRegisterOut";
    DyRequestQuitApplyReturn dyRequestQuitApplyReturn =null;
    DyRequestCallback dyRequestCallback=null;
    Context mCtx=null;
    /**
     * name and phone are stored in borrowName and borrowTel. isJob and isSelf are passed through
     * as strings without any check.
     */
    public DyRequestQuitApply(Context ctx, DyRequestCallback cb, String employeeId, String name, String phone, String borrowLicense, String borrowReason, String isJob, String isSelf ,String deptId)
    {
        mCtx=ctx;
        dyRequestCallback=cb;
        DyRequestQuitApplyParams dyCarPassingApplyListParams=new DyRequestQuitApplyParams();
        dyCarPassingApplyListParams.setParams(employeeId,name,phone,borrowLicense, borrowReason, isJob, isSelf,deptId);
        // Set before excutePost so the response handlers find it; onFinished reads it without a
        // null check.
        dyRequestQuitApplyReturn=new DyRequestQuitApplyReturn();
        excutePost(dyCarPassingApplyListParams);
    }
    /**
     * The fields use a borrow prefix, but the REQUEST_KEY_ constants map them to out-prefixed keys
     * such as outName. The constants, not the field names, decide what is posted.
     */
    private class DyRequestQuitApplyParams{
        public String employeeId="";
        public String borrowName;
        public String borrowTel;
        public String borrowLicense;
        public String borrowReason;
        public String isJob;
        public String isSelf;
        public String deptId;
        final public static String REQUEST_KEY_EMPLOYEE_ID="employeeId";
        final public static String REQUEST_KEY_BORROWNAME="outName";
        final public static String REQUEST_KEY_BORROWTEL="outTel";
        final public static String REQUEST_KEY_BORROWLICENSE="outLicense";
        final public static String REQUEST_KEY_BORROWREASON="outReason";
        final public static String REQUEST_KEY_ISJOB="isJob";
        final public static String REQUEST_KEY_ISSELF="isSelf";
        final public static String REQUEST_KEY_DEPT_ID="deptId";
        public void setParams(String Id, String borrowName, String borrowTel, String borrowLicense, String borrowReason, String isJob, String isSelf ,String deptId)
        {
            this.employeeId=Id;
            this.borrowName=borrowName;
            this.borrowTel=borrowTel;
            this.borrowLicense=borrowLicense;
            this.borrowReason=borrowReason;
            this.isJob=isJob;
            this.isSelf=isSelf;
            this.deptId=deptId;
        }
    }

    private void excutePost(DyRequestQuitApplyParams dyCarPassingApplyListParams){
        String ownerLoginToken= DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Milliseconds, so 1700000000123 is sent as "1700000000123". The same string is used to
        // build the token, so both travel together.
        String sTime= String.valueOf(System.currentTimeMillis());
        String token=DyUtility.generateToken(ownerLoginToken,sTime);
        // Keys follow the constants above; a null argument is stored as a null value in the map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route",ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_EMPLOYEE_ID, dyCarPassingApplyListParams.employeeId);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_BORROWNAME, dyCarPassingApplyListParams.borrowName);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_BORROWTEL, dyCarPassingApplyListParams.borrowTel);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_BORROWLICENSE, dyCarPassingApplyListParams.borrowLicense);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_BORROWREASON, dyCarPassingApplyListParams.borrowReason);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_ISJOB, dyCarPassingApplyListParams.isJob);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_ISSELF, dyCarPassingApplyListParams.isSelf);
        params.put(DyRequestQuitApplyParams.REQUEST_KEY_DEPT_ID, dyCarPassingApplyListParams.deptId);
        // 1 = POST
        this.requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);

    }

    /**
     * Logs the response and parses it into the return object.
     */
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException
    {
        DyLogUtils.i(TAG,jsonObject.toString());
        if(dyRequestQuitApplyReturn !=null)
        {
            dyRequestQuitApplyReturn.parserData(jsonObject);
        }
        // Returns the raw JSON; the parsed values reach the caller only through onFinished.
        return jsonObject;
    }

    /**
     * Hands the parsed result to the callback, or null if no return code was parsed.
     */
    @Override
    public void onFinished(int result) {
        // return_code is the last field parserData assigns. If success, return_msg or employee_id
        // is missing, the getter throws first and this branch passes null to the callback.
        if(this.dyRequestQuitApplyReturn.return_code!=null)
        {
            dyRequestCallback.onFinished(dyRequestQuitApplyReturn);
        }
        else
        {
            dyRequestCallback.onFinished(null);
        }
    }
    /**
     * Holds the parsed outcome: status from success, returnMsg from return_msg, employeeId from
     * employee_id, and return_code.
     */
    public class DyRequestQuitApplyReturn{
        public String return_code;
        public boolean status;
        public String returnMsg;
        public String employeeId;

        final public static String REQUEST_KEY_SUCCESS="success";
        final public static String REQUEST_KEY_RETURN_MSG="return_msg";
        final public static String REQUEST_KEY_EMPLOYEE_ID="employee_id";
        final public static String REQUEST_KEY_RETURN_CODE="return_code";

        /**
         * All four keys are required. getString turns a numeric employee_id such as 12 into "12",
         * and getBoolean also accepts the strings "true" and "false".
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            status=jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg =jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId=jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code=jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }



}
