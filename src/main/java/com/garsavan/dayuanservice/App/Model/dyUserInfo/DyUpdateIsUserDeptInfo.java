/*
 * Updates an employee's department id and name on the user service and hands the parsed reply to a
 * callback supplied by the caller. The constructor fills a parameter holder, creates an empty
 * result holder and posts at once. The post carries the route, a token built from the stored login
 * token and the current time, that time, and the three values. This object is its own network
 * callback. onParserData fills the holder, and onFinished forwards it when return_code was parsed,
 * or null otherwise.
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

//修改部门信息
public class DyUpdateIsUserDeptInfo extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyUpdateIsUserDeptInfo";
    //地址
    public static final String ROUTE_VALUE = "userAccount/account/updateDeptInfo";

    /**
     * Written by onParserData and read by onFinished. The constructor creates it before posting,
     * so onFinished never sees it null.
     */
    DyUpdateIsUserDeptInfoReturn dyUpdateIsUserDeptInfoReturn = null;

    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;


    //传递过来的参数
    public static class DyUpdateIsUserDeptInfoParams{

        //用户id
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";

        /**
         * Holds the key deptId, under which excutePost sends the department id.
         */
        public static final String REQUEST_KEY_ADDRESS_ID = "deptId";

        //部门名称
        public static final String REQUEST_KEY_DEPT_NAME = "deptName";
        //用户id
        public String employeeId = "";
        //部门id
        public String deptId;
        //部门名称
        public String deptName;

        /**
         * this.deptId is required because the parameter shadows the field. deptId and deptName
         * stay null until this runs, and nulls are sent as null map values.
         */
        public void setParams(String eId,String deptId,String dName){
            employeeId = eId;
            this.deptId = deptId;
            deptName = dName;


        }
    }

    /**
     * Context and callback must be set before excutePost, which reads mCtx for the stored token
     * and passes this object as the callback.
     */
    public DyUpdateIsUserDeptInfo(Context ctx, DyRequestCallback dRequestCallback,String employeeId,String deptId,String deptName) {
        mCtx = ctx;
        dyRequestCallback = dRequestCallback;

        DyUpdateIsUserDeptInfoParams dyUpdateIsUserDeptInfoParams = new DyUpdateIsUserDeptInfoParams();
        dyUpdateIsUserDeptInfoParams.setParams(employeeId,deptId,deptName);

        // Created before the post so that the reply can be parsed into it; otherwise
        // onParserData's null check would skip parsing.
        dyUpdateIsUserDeptInfoReturn = new DyUpdateIsUserDeptInfoReturn();
        excutePost(dyUpdateIsUserDeptInfoParams);
    }

    //执行请求
    public void excutePost(DyUpdateIsUserDeptInfoParams dyUpdateIsUserDeptInfoParams) {
        //令牌
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间
        String lTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + lTime);

        //整个参数组合
        token = DyUtility.generateToken(token, lTime);

        // The same time string feeds generateToken and is sent as time, keeping the token and the
        // time consistent. For example, "1234567890123" appears in both.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", lTime);
        //用户id
        params.put(DyUpdateIsUserDeptInfoParams.REQUEST_KEY_EMPLOYEE_ID, dyUpdateIsUserDeptInfoParams.employeeId);
        //部门id
        params.put(DyUpdateIsUserDeptInfoParams.REQUEST_KEY_ADDRESS_ID,dyUpdateIsUserDeptInfoParams.deptId);
        //部门名称
        params.put(DyUpdateIsUserDeptInfoParams.REQUEST_KEY_DEPT_NAME,dyUpdateIsUserDeptInfoParams.deptName);
        // This object is the callback, so the reply comes back through onParserData and
        // onFinished.
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/app/user/", params, this);


    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if (dyUpdateIsUserDeptInfoReturn != null) {

            dyUpdateIsUserDeptInfoReturn.parserData(jsonObject);

        }
        // Returns the JSON unchanged; the holder carries the parsed values.
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // status is not looked at. The holder is forwarded whenever return_code is non-null, even
        // if success is false, so the caller must inspect success.
        if (dyUpdateIsUserDeptInfoReturn.return_code!= null) {
            dyRequestCallback.onFinished(dyUpdateIsUserDeptInfoReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Non-static inner class bound to its outer request. The boxed success stays null until
     * parsing.
     */
    public class DyUpdateIsUserDeptInfoReturn {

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
         * Strict getters throw on a missing or mistyped key. Because return_code comes first, a
         * failure on success or return_msg leaves return_code set and the later fields null.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            return_code = jsonObject.getString(REQUEST_KEY_CODE);
            success = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            return_msg= jsonObject.getString(REQUEST_KEY_RETURN_MSG);

        }

    }
}
