/*
 * Sends an employee's new address to the server and reports the reply back through a
 * DyRequestCallback. The constructor stores the context and callback, fills a params holder,
 * creates an empty return object and calls excutePost, so creating the object is what fires the
 * request. excutePost signs the call with the stored login token and a timestamp. The reply
 * reaches onParserData, which fills the return object. onFinished then forwards that object, or
 * null when no employee id came back.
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

public class DyLgModifyAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyLgModifyAddress";
    static final public String ROUTE_VALUE = "userAccount/account/modifyAddress";
    DyRequestCallback dyRequestCallback = null;
    DyLgModifyAddressReturn dyLgModifyAddressReturn = null;
    Context mCtx = null;

    public DyLgModifyAddress(Context ctx, DyRequestCallback dyRequestCallback,String eId,String newAddress){
        this.mCtx = ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyLgModifyAddressParams dyLgModifyAddressParams = new DyLgModifyAddressParams();
        dyLgModifyAddressParams.setParams(eId,newAddress);
        // Must exist before excutePost runs, because onFinished reads its employeeId without a
        // null check.
        dyLgModifyAddressReturn = new DyLgModifyAddressReturn();
        excutePost(dyLgModifyAddressParams);
    }

    public void excutePost(DyLgModifyAddressParams dyLgModifyAddressParams){
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // This is milliseconds since the epoch, not divided down to seconds. The same string feeds
        // generateToken and the time parameter.
        String sTime = String.valueOf(System.currentTimeMillis());
        // Logs the exact timestamp sent, which helps match it against the token the server checks.
        Log.i(TAG,"time = "+sTime);
        String check = DyUtility.generateToken(token,sTime);
        Map<String,String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",check);
        params.put("time",sTime);
        params.put(dyLgModifyAddressParams.REQUEST_KEY_EMPLOYEE_ID,dyLgModifyAddressParams.employId);
        params.put(dyLgModifyAddressParams.REQUEST_KEY_NEW_ADDRESS,dyLgModifyAddressParams.newAddress);
        // 1 = POST
        requestWithMethod(RequestMethodTypePost,"http://service.example/dy_project/user/",params,this);

    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if(dyLgModifyAddressReturn!=null){
            dyLgModifyAddressReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int errCode) {
        // A non-empty employee_id decides the outcome, not the success flag or errCode. A reply
        // with success false and an employee_id of "12" still reaches the callback. An empty id,
        // or one that was never parsed, gives null.
        if(!dyLgModifyAddressReturn.employeeId.equals("")){
            dyRequestCallback.onFinished(dyLgModifyAddressReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    public static class DyLgModifyAddressParams{
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        static final public String REQUEST_KEY_NEW_ADDRESS = "newAddress";
        public String employId;
        public String newAddress;
        public void setParams(String eId,String nAddr){
            this.employId = eId;
            this.newAddress = nAddr;
        }
    }


    /**
     * 修改地址接口的返回内容类
     */
    public static class DyLgModifyAddressReturn {
        static final public String REQUEST_KEY_SUCCESS = "success";
        static final public String REQUEST_KEY_RETURN_MSG = "return_msg";
        static final public String REQUEST_KEY_RETURN_CODE = "return_code";
        static final public String REQUEST_KEY_EMPLOYEE_ID = "employee_id";

        public boolean status;
        public String returnMsg;
        /**
         * Starts as the empty string so the equals check in onFinished works even when parsing
         * never ran or threw before reaching this field.
         */
        public String employeeId = "";
        public String return_code;

        /**
         * Reads success first, return_msg second and employee_id third. If an earlier key is
         * missing, the JSONException stops parsing and employeeId keeps its empty default.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }
}
