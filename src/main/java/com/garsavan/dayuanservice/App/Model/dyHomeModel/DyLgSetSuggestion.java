/*
 * Submits an employee's feedback text to the server and forwards the parsed reply to a
 * DyRequestCallback. The constructor fills a params holder with the employee id and text, creates
 * the return object and calls excutePost straight away. excutePost signs the request with the
 * saved login token and a seconds timestamp, then posts it with this object as the callback.
 * onParserData logs the reply and fills the return object. onFinished uses the parsed employee id
 * to choose between that object and null.
 */
package com.garsavan.dayuanservice.App.Model.dyHomeModel;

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

public class DyLgSetSuggestion extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyLgSetSuggestion";
    static final public String ROUTE_VALUE = "userAccount/account/setSuggestion";
    DyLgSetSuggestionReturn dyLgSetSuggestionReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyLgSetSuggestion(Context ctx,DyRequestCallback dyRequestCallback,String eId,String change){
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyLgSetSuggestionParams dyLgSetSuggestionParams = new DyLgSetSuggestionParams();
        dyLgSetSuggestionParams.setParams(eId,change);
        // Created before excutePost because onFinished dereferences it without a null check once
        // the reply arrives.
        dyLgSetSuggestionReturn = new DyLgSetSuggestionReturn();
        excutePost(dyLgSetSuggestionParams);
    }

    public void excutePost(DyLgSetSuggestionParams dyLgSetSuggestionParams){
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Whole seconds: milliseconds divided by 1000. The same value is passed to generateToken
        // and sent as time, so the two always agree.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG,"time = "+sTime);
        // Only the derived check value is sent under token, never the raw stored login token.
        String check = DyUtility.generateToken(token,sTime);
        Map<String,String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",check);
        params.put("time",sTime);
        params.put("route", ROUTE_VALUE);
        params.put(dyLgSetSuggestionParams.REQUEST_KEY_EMPLOYEE_ID,dyLgSetSuggestionParams.employId);
        params.put(dyLgSetSuggestionParams.REQUEST_KEY_SUGGESTION,dyLgSetSuggestionParams.suggestion);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);


    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if(dyLgSetSuggestionReturn!=null){
            dyLgSetSuggestionReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errCode) {
        // The choice rests on employee_id alone. A reply whose success is false but whose
        // employee_id is non-empty is still forwarded, and an empty id gives null.
        if(!dyLgSetSuggestionReturn.employeeId.equals("")){
            dyRequestCallback.onFinished(dyLgSetSuggestionReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyLgSetSuggestionParams {
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        static final public String REQUEST_KEY_SUGGESTION = "suggestion";
        /**
         * Defaults to the empty string, but the constructor always overwrites it through
         * setParams, so it holds whatever eId was passed, null included.
         */
        public String employId = "";
        public String suggestion;

        public void setParams(String eId,String sug){
            this.employId = eId;
            this.suggestion = sug;

        }
    }


    /**
     * 意见反馈接口的返回内容类
     */
    public static class DyLgSetSuggestionReturn {
        static final public String REQUEST_KEY_SUCCESS = "success";
        static final public String REQUEST_KEY_RETURN_MSG = "return_msg";
        static final public String REQUEST_KEY_RETURN_CODE = "return_code";
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employee_id";

        public boolean status;
        public String returnMsg;
        /**
         * The empty default keeps onFinished's equals call from failing when parserData never ran
         * or threw first.
         */
        public String employeeId = "";
        public String return_code;

        /**
         * Keys are read in order: success, return_msg, employee_id, return_code. A missing key
         * throws JSONException and leaves the later fields at their defaults.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }
}
