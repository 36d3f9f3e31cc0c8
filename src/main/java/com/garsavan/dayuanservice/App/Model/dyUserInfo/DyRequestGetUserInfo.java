/*
 * Fetches one employee's profile from the user service and hands the parsed result to a callback
 * supplied by the caller. Constructing the object builds the parameters and an empty result
 * holder, then posts at once, so there is no separate start call. The post sends the route, a
 * token built from the stored login token and the current time, that same time, and the employee
 * id. The object passes itself as the network callback. onParserData fills the shared holder, and
 * onFinished decides from return_code alone whether the caller gets that holder or null.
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

//获取用户信息
public class DyRequestGetUserInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestGetUserInfo";
    //地址
    public static final String ROUTE_VALUE = "userAccount/account/getUserInfo";

    /**
     * Shared by onParserData and onFinished. The constructor creates it before posting, which is
     * why onFinished reads it without a null check.
     */
    DyRequestGetUserInfoReturn dyRequestGetUserInfoReturn = null;

    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    //传递过来的参数
    public static class DyRequestGetUserInfoParams {
        //用户id
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        //用户id
        public String employeeId = "";

        /**
         * Stores the id exactly as given, so a null argument replaces the empty-string default
         * with null, and that null is what goes into the request map.
         */
        public void setParams(String eId){
            employeeId = eId;

        }
    }
    /**
     * All the work happens here. Context and callback are set first because excutePost reads mCtx
     * to load the stored token and registers this object as the callback.
     */
    public DyRequestGetUserInfo(Context ctx, DyRequestCallback dRequestCallback, String employeeId) {
        mCtx = ctx;
        dyRequestCallback = dRequestCallback;

        DyRequestGetUserInfoParams dyRequestGetUserInfoParams= new DyRequestGetUserInfoParams();
        dyRequestGetUserInfoParams.setParams(employeeId);

        // Created before excutePost so that onParserData has a holder to fill. If it were still
        // null there, the null check would skip parsing and onFinished would fail on it.
        dyRequestGetUserInfoReturn = new DyRequestGetUserInfoReturn();
        excutePost(dyRequestGetUserInfoParams);
    }
    //执行请求
    public void excutePost(DyRequestGetUserInfoParams dyRequestGetUserInfoParams) {
        //令牌
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间
        String lTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + lTime);

        //整个参数组合
        token = DyUtility.generateToken(token, lTime);

        // The same millisecond string is both fed into generateToken and sent as time, so the two
        // always match. For example, time "1234567890123" travels with the token derived from it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", lTime);
        //用户id
        params.put(DyRequestGetUserInfoParams.REQUEST_KEY_EMPLOYEE_ID, dyRequestGetUserInfoParams.employeeId);
        // Passing this as the callback is what routes the reply to this class's onParserData and
        // onFinished.
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/app/user/", params, this);
    }

    //解析参数
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if (dyRequestGetUserInfoReturn != null) {
            dyRequestGetUserInfoReturn.parserData(jsonObject);
        }
        // Returns the raw JSON unchanged; the parsed values exist only in the holder.
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // The status argument is not consulted. The only test is a non-null return_code, which
        // parserData sets in its first step. If parsing never ran, return_code stays null and the
        // caller receives null.
        if (dyRequestGetUserInfoReturn.return_code!= null) {
            dyRequestCallback.onFinished(dyRequestGetUserInfoReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Non-static inner class, so each holder is tied to its outer request. Its fields keep their
     * defaults (null, or 0 for sexId) until parserData runs.
     */
    public class DyRequestGetUserInfoReturn {

        //获取用户信息
        public static final String REQUEST_KEY_RETURN_CODE="return_code";
        public static final String REQUEST_KEY_SEX_ID="sex_id";
        public static final String REQUEST_KEY_USER_NAME = "user_name";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_EMPOLYEE_ID = "employee_id";
        public static final String REQUEST_KEY_EMAIL = "email";
        public static final String REQUEST_KEY_DEPT_NAME = "dept_name";
        public static final String REQUEST_KEY_DEPT_ID = "dept_id";
        public static final String REQUEST_KEY_ADDRESS = "address";

        public int sexId;
        public String userName;
        public String telephone;
        public String employeeId;
        public String email;
        public String deptName;
        public String dept_id;
        public String addresss;
        //返回码
        public String return_code;


        /**
         * Uses the strict getters, so a missing key or wrong type throws JSONException at that
         * line. return_code is read first, so it can already be set while later fields such as
         * address stay null. sex_id must convert to an int for getInt.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            userName = jsonObject.getString(REQUEST_KEY_USER_NAME);
            sexId  = jsonObject.getInt(REQUEST_KEY_SEX_ID);
            email = jsonObject.getString(REQUEST_KEY_EMAIL);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPOLYEE_ID);
            deptName = jsonObject.getString(REQUEST_KEY_DEPT_NAME);
            telephone = jsonObject.getString(REQUEST_KEY_TELEPHONE);
            addresss = jsonObject.getString(REQUEST_KEY_ADDRESS);
            dept_id = jsonObject.getString(REQUEST_KEY_DEPT_ID);
        }

    }
}
