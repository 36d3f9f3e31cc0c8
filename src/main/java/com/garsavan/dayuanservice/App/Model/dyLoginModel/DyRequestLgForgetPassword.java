/*
 * Sends a forgot-password request made of phone number, phone token and new password, and reports
 * the parsed reply through a callback. The constructor packs the three values into a params
 * object, creates the return object, and posts at once. onParserData logs the full reply and fills
 * the return object. onFinished then hands that object to the callback only if return_msg was
 * read, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyLoginModel;

import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录-忘记密码
 */

/**
 * 忘记密码网络请求类
 */
public class DyRequestLgForgetPassword extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String TAG = "DyLgForgetPassword";

    DyLgForgetPasswordReturn dyLgForgetPasswordReturn = null;

    public static final String ROUTE_VALUE = "userAccount/account/forgetPassword";

    DyRequestCallback dyRequestCallback = null;

    //构造
    public DyRequestLgForgetPassword(DyRequestCallback dyRequestCallback, String telephone, String telToken, String newPassword){

        this.dyRequestCallback = dyRequestCallback;

        DyLgForgetPasswordParams dyLgForgetPasswordParams = new DyLgForgetPasswordParams();

        dyLgForgetPasswordParams.setParams(telephone, telToken, newPassword);

        dyLgForgetPasswordReturn = new DyLgForgetPasswordReturn();

        excutePost(dyLgForgetPasswordParams);
    }

    /**
     * Copies each param into the map under the key constants declared on DyLgForgetPasswordParams.
     */
    public void excutePost(DyLgForgetPasswordParams dyLgForgetPasswordParams){

        Map<String,String> params = new HashMap<>();
        params.put("route",ROUTE_VALUE);
        params.put(DyLgForgetPasswordParams.REQUEST_KEY_TELEPHONE,dyLgForgetPasswordParams.telephone);
        params.put(DyLgForgetPasswordParams.REQUEST_KEY_TEL_TOKEN,dyLgForgetPasswordParams.telToken);
        params.put(DyLgForgetPasswordParams.REQUEST_KEY_NEW_PASSWORD,dyLgForgetPasswordParams.newPassword);

        requestWithMethod(RequestMethodTypePost, "http://service-host.example/dy_project/user/", params, this);
    }


    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());

        if(dyLgForgetPasswordReturn!=null) {
            dyLgForgetPasswordReturn.parserData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int iResultCode) {

        // return_msg is read second in parserData, so a reply missing only "telephone" still
        // reaches the caller, with telephone left null.
        if(dyLgForgetPasswordReturn.returnMsg!=null){

            dyRequestCallback.onFinished(dyLgForgetPasswordReturn);

        }
        else{
            dyRequestCallback.onFinished(null);
        }
    }


    /**
     * 忘记密码网络请求返回bean类
     */
    public static class DyLgForgetPasswordReturn {



        public boolean status;
        public String returnMsg;
        public String telephone;


        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";

        /**
         * Throws on the first missing key; a missing "success" leaves returnMsg null, so the
         * caller receives null.
         */
        void parserData(JSONObject jsonObject)throws JSONException {

            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg  = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            telephone =  jsonObject.getString(REQUEST_KEY_TELEPHONE);
        }

    }


    /**
     * Holds the three request values; the key constants here are the form field names, not the
     * reply keys.
     */
    public static class DyLgForgetPasswordParams{

        public String telephone;
        public String telToken;
        public String newPassword;

        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_TEL_TOKEN = "telToken";
        public static final String REQUEST_KEY_NEW_PASSWORD = "newPassword";


        public void setParams(String telephone,String telToken,String newPassword){

            this.telephone = telephone;
            this.telToken = telToken;
            this.newPassword = newPassword;
        }
    }

}
