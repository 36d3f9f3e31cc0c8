/*
 * Asks the user service to change an employee's password and reports the parsed reply to a
 * callback supplied by the caller. The constructor packs the employee id, old password and new
 * password into a parameter holder, creates the result holder and posts immediately. The post also
 * sends the route, a token built from the stored login token and the current time, and that time.
 * Unlike the other requests in this package, onFinished judges the outcome by a non-empty
 * employee_id in the reply, not by return_code.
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

//修改密码
public class DyRequestLgModifyPassword extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyLgModifyPassword";
    //接口地址
    public static final String ROUTE_VALUE = "userAccount/account/modifyPassword";

    /**
     * Filled by onParserData and read by onFinished. The constructor creates it before the post.
     */
    DyLgModifyPasswordReturn dyLgModifyPasswordReturn =null;

    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;


    /**
     * Only employId has a default. oldPassword and newPassword stay null until setParams runs, and
     * HashMap accepts a null value as is.
     */
    public static class DyLgModifyPasswordParams{

        //员工号
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        //旧密码
        public static final String REQUEST_KEY_OLD_PASSWORD = "oldPassword";
        //新密码
        public static final String REQUEST_KEY_NEW_PASSWORD = "newPassword";

        //id
        public String employId = "";
        //旧密码
        public String oldPassword;
        //新密码
        public String newPassword;



        public void setParams(String eId,String oPwd,String nPwd){
            employId = eId;
            oldPassword = oPwd;
            newPassword = nPwd;

        }

    }

    /**
     * Context and callback are set before excutePost, which needs the context for the token lookup
     * and this object as the callback.
     */
    public DyRequestLgModifyPassword(Context ctx, DyRequestCallback dRequestCallback, String e_id, String oldPwd,String newPwd)
    {
        mCtx = ctx;
        dyRequestCallback = dRequestCallback;

        DyLgModifyPasswordParams dyLgModifyPasswordParams = new DyLgModifyPasswordParams();
        dyLgModifyPasswordParams.setParams(e_id,oldPwd,newPwd);

        // Must exist before the post so that onParserData has somewhere to write the reply instead
        // of skipping parsing.
        dyLgModifyPasswordReturn = new DyLgModifyPasswordReturn();
        excutePost(dyLgModifyPasswordParams);

    }

    //执行请求
    public void excutePost(DyLgModifyPasswordParams dyLgModifyPasswordParams) {
        //令牌
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        //时间
        String lTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + lTime);

        //整个参数组合
        token = DyUtility.generateToken(token, lTime);

        // The time string put here is the same one used to derive the token, so the server sees a
        // matching pair. The three user values follow under employeeId, oldPassword and
        // newPassword.
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", lTime);
        //员工号
        params.put(DyLgModifyPasswordParams.REQUEST_KEY_EMPLOYEE_ID, dyLgModifyPasswordParams.employId);
        //旧密码
        params.put(DyLgModifyPasswordParams.REQUEST_KEY_OLD_PASSWORD,dyLgModifyPasswordParams.oldPassword);
        //新密码
        params.put(DyLgModifyPasswordParams.REQUEST_KEY_NEW_PASSWORD,dyLgModifyPasswordParams.newPassword);

        // This object is the callback, so the reply reaches its onParserData and onFinished.
        this.requestWithMethod(RequestMethodTypePost, "http://service.example/app/user/", params, this);

    }
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, "parserData: 返回参数："+jsonObject.toString());
        if (dyLgModifyPasswordReturn != null) {

            dyLgModifyPasswordReturn.parserData(jsonObject);

        }
        // The raw JSON is returned unchanged; only the holder keeps the parsed values.
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // Forwards the holder only when employee_id came back non-empty. An empty string, a holder
        // that was never parsed, or a parse that threw before employee_id all send null. Neither
        // success nor return_code is checked here, so a reply with success false but an employee
        // id still reaches the caller as a holder.
        if (dyLgModifyPasswordReturn.employeeId != null && !dyLgModifyPasswordReturn.employeeId.equals("")) {
            dyRequestCallback.onFinished(dyLgModifyPasswordReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Static nested class, so it needs no outer instance, unlike the result holders of the other
     * requests here.
     */
    public static class DyLgModifyPasswordReturn{

        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        //成功
        public boolean status;
        //信息
        public String returnMsg;
        //员工号
        public String employeeId;
        //返回码
        public String return_code;



        /**
         * Parses in the order success, return_msg, employee_id, return_code. A missing or mistyped
         * key throws at that point and leaves the later fields null. For example, without
         * return_msg neither employeeId nor return_code is set.
         */
        void parserData (JSONObject jsonObject) throws JSONException {

            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }

    }
}
