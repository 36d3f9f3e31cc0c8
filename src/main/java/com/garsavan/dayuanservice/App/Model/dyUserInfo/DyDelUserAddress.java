/*
 * Deletes one saved address of an employee by POSTing employeeId and addressId with route
 * "userAccount/account/delUserAddress". Building the object sends the request. The constructor
 * fills a parameter holder, creates the reply holder and calls excutePost, which adds a token
 * derived from the stored login token and the current time in seconds. onParserData parses the
 * reply into the holder, and onFinished gives the caller that holder when return_code was read,
 * otherwise null.
 */
package com.garsavan.dayuanservice.App.Model.dyUserInfo;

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

public class DyDelUserAddress extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyDelUserAddress";
    public static final String ROUTE_VALUE = "userAccount/account/delUserAddress";

    DyDelUserAddressReturn dyRequestGetUserInfoReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyDelUserAddress(Context ctx, DyRequestCallback callback, String employeeId, String address_id) {
        mCtx = ctx;
        dyRequestCallback = callback;
        DyDelUserAddressParams dyRequestGetUserInfoParams = new DyDelUserAddressParams();
        dyRequestGetUserInfoParams.setParams(employeeId,address_id);
        // The reply holder must be set before the request goes out, since onFinished dereferences
        // it directly.
        dyRequestGetUserInfoReturn = new DyDelUserAddressReturn();
        excutePost(dyRequestGetUserInfoParams);
    }

    public void excutePost(DyDelUserAddressParams dyRequestGetUserInfoParams){
        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Current time in whole seconds, posted as "time" and also fed to generateToken.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = "+sTime);
        String accessToken = DyUtility.generateToken(sToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", accessToken);
        params.put("time", sTime);

        params.put(DyDelUserAddressParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGetUserInfoParams.employeeId);
        // The constant is named REQUEST_KEY_ADDRESS but its value is "addressId", so the id, not
        // an address text, is posted.
        params.put(DyDelUserAddressParams.REQUEST_KEY_ADDRESS, dyRequestGetUserInfoParams.addressId);


        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://shop-api.example/api/user/", params, this);
    }

    /* 返回参数
     * 参数名称 	类型 	说明
     * success 	bool 	该返回值表示该请求是否成功
     * return_code 	string 	返回值码
     * return_msg 	string 	错误说明或成功信息
     * */
    public class DyDelUserAddressReturn{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";

        public String return_code;
        public Boolean success;
        public String return_msg;

        /**
         * Strict getters throw on a missing key. Because return_code comes first, a reply without
         * it leaves every field null and the caller gets null. A reply with return_code but no
         * success keeps return_code and is still delivered.
         */
        void parserData(JSONObject obj) throws JSONException {
            this.return_code = obj.getString(REQUEST_KEY_CODE);
            this.success = obj.getBoolean(REQUEST_KEY_SUCCESS);
            this.return_msg = obj.getString(REQUEST_KEY_RETURN_MSG);
        }
    }

    @Override
    public Object onParserData(JSONObject resp) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+resp.toString());
        if (dyRequestGetUserInfoReturn != null) {
            dyRequestGetUserInfoReturn.parserData(resp);
        }
        return resp;
    }

    /**
     * The result handed over depends only on whether return_code was parsed. The success flag is
     * left for the caller to inspect.
     */
    @Override
    public void onFinished(int status) {
        if (dyRequestGetUserInfoReturn.return_code != null)
            dyRequestCallback.onFinished(dyRequestGetUserInfoReturn);
        else
            dyRequestCallback.onFinished(null);
    }

    /**
     * Static so it can be built without an outer instance. It only carries the two values from the
     * constructor to excutePost.
     */
    public static class DyDelUserAddressParams{
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ADDRESS = "addressId";


        public String employeeId;
        public String addressId;


        public void setParams(String eId, String addressId){
            this.employeeId = eId;
            this.addressId = addressId;
        }
    }

}
