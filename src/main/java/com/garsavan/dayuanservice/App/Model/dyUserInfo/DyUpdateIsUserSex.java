/*
 * Changes an employee's sex id on the user service and reports the parsed reply to a callback
 * supplied by the caller. Constructing the object fills a parameter holder, creates an empty
 * result holder and posts immediately. The post sends the route, a token built from the stored
 * login token and the current time, that time, the employee id and the sex id. onParserData fills
 * the holder with return_code, success and return_msg. onFinished then hands the caller the holder
 * if return_code was set, or null.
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

//修改性别
public class DyUpdateIsUserSex extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyUpdateIsUserSex";
    //地址
    public static final String ROUTE_VALUE = "userAccount/account/updateSexInfo";

    /**
     * Shared by onParserData and onFinished, and created in the constructor before the post.
     */
    DyUpdateIsUserSexReturn dyUpdateIsUserSexReturn = null;

    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    //传递过来的参数
    public static class DyUpdateIsUserSexParams{
        //用户id
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        //性别ID
        public static final String REQUEST_KEY_ADDRESS_ID = "sexId";

        //用户id
        public String employeeId = "";
        //性别id
        public String sexId;

        /**
         * this.sexId is needed because the parameter shadows the field. The id travels as a
         * String, so the caller passes text such as "1".
         */
        public void setParams(String eId,String sexId){
            employeeId = eId;
            this.sexId = sexId;


        }
    }
    /**
     * Fields are set before the post because excutePost reads mCtx and registers this object as
     * the callback.
     */
    public DyUpdateIsUserSex(Context ctx, DyRequestCallback dRequestCallback,String employeeId,String sexId) {
        mCtx = ctx;
        dyRequestCallback = dRequestCallback;

        DyUpdateIsUserSexParams dyUpdateIsUserSexParams = new DyUpdateIsUserSexParams();
        dyUpdateIsUserSexParams.setParams(employeeId,sexId);

        // Must be created before excutePost so that onParserData finds a holder to fill rather
        // than skipping parsing.
        dyUpdateIsUserSexReturn = new DyUpdateIsUserSexReturn();
        excutePost(dyUpdateIsUserSexParams);
    }
    //执行请求
    public void excutePost(DyUpdateIsUserSexParams dyUpdateIsUserSexParams) {
        //令牌
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间
        String lTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + lTime);

        //整个参数组合
        token = DyUtility.generateToken(token, lTime);

        // The time string given to generateToken is also sent as time, so the two always match.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", lTime);
        //用户id
        params.put(DyUpdateIsUserSexParams.REQUEST_KEY_EMPLOYEE_ID, dyUpdateIsUserSexParams.employeeId);
        //性别id
        params.put(DyUpdateIsUserSexParams.REQUEST_KEY_ADDRESS_ID,dyUpdateIsUserSexParams.sexId);

        // Passing this routes the reply to this class's onParserData and onFinished.
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/app/user/", params, this);
    }

    //解析参数
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if (dyUpdateIsUserSexReturn != null) {

            dyUpdateIsUserSexReturn.parserData(jsonObject);

        }
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // Ignores status. A non-null return_code alone decides, so the caller receives the holder
        // even when success is false and should check it.
        if (dyUpdateIsUserSexReturn.return_code!= null) {
            dyRequestCallback.onFinished(dyUpdateIsUserSexReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Inner class tied to its outer request. success is a boxed Boolean that stays null until
     * parsed.
     */
    public class DyUpdateIsUserSexReturn {

        //返回的参数key
        public static final String REQUEST_KEY_CODE = "return_code";
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";

        //返回码
        public String return_code;
        public Boolean   success;
        //返回信息
        public String return_msg;


        /**
         * return_code is read before success and return_msg. A missing later key throws with
         * return_code already set.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_CODE);
            success = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            return_msg= jsonObject.getString(REQUEST_KEY_RETURN_MSG);

        }

    }
}
