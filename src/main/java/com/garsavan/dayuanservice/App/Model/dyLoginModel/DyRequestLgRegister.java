/*
 * Registers a new account by posting nine user-supplied values and reports the parsed reply
 * through a callback. The constructor copies the values into a params object, creates the return
 * object, and posts at once. onParserData logs the full reply and fills the return object.
 * onFinished passes it on only when employee_id was read, and null otherwise.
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
 * 登录-注册
 */

/**
 * 注册网络请求类
 */
public class DyRequestLgRegister extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String TAG = "DyRequestLgRegister";

    //注册网络请求返回bean类
    DyLgRegisterReturn dyLgRegisterReturn = null;

    public static final String ROUTE_VALUE = "userAccount/account/register";

    DyRequestCallback dyRequestCallback = null;

    /**
     * Fires the request immediately; the callback must be non-null, as onFinished calls it without
     * checking.
     */
    public DyRequestLgRegister(DyRequestCallback dyRequestCallback, String userName, String employeeId, String telephone, String telToken, String password, String deptId, String deptName, String uuid, String termninalId){

        this.dyRequestCallback = dyRequestCallback;

        DyLgRegisterParams dyLgRegisterParams = new DyLgRegisterParams();

        dyLgRegisterParams.setParams(userName, employeeId, telephone, telToken, password, deptId, deptName, uuid, termninalId);

        dyLgRegisterReturn = new DyLgRegisterReturn();

        excutePost(dyLgRegisterParams);

    }



    /**
     * Each value goes into the map under its key constant; employeeId is sent under the key
     * "sexId", as REQUEST_KEY_EMPOLYEE_ID defines.
     */
    public void excutePost(DyLgRegisterParams dyLgRegisterParams){

        Map<String,String> params = new HashMap<>();
        params.put("route",ROUTE_VALUE);
        params.put(DyLgRegisterParams.REQUEST_KEY_USER_NAME,dyLgRegisterParams.userName);
        params.put(DyLgRegisterParams.REQUEST_KEY_EMPOLYEE_ID,dyLgRegisterParams.employeeId);
        params.put(DyLgRegisterParams.REQUEST_KEY_TELEPHONE,dyLgRegisterParams.telephone);
        params.put(DyLgRegisterParams.REQUEST_KEY_TEL_TOKEN,dyLgRegisterParams.telToken);
        params.put(DyLgRegisterParams.REQUEST_KEY_PASSWORD,dyLgRegisterParams.password);
        params.put(DyLgRegisterParams.REQUEST_KEY_DEPTID,dyLgRegisterParams.deptId);
        params.put(DyLgRegisterParams.REQUEST_KEY_DEPTNAME,dyLgRegisterParams.deptName);
        params.put(DyLgRegisterParams.REQUSET_KEY_UUID,dyLgRegisterParams.uuId);
        params.put(DyLgRegisterParams.REQUEST_KEY_TERMINAL_ID,dyLgRegisterParams.terminalId);

        requestWithMethod(RequestMethodTypePost, "http://service-host.example/dy_project/user/", params, this);
    }


    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());

        if(dyLgRegisterReturn!=null) {
            dyLgRegisterReturn.parserData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int iResultCode) {

        // employee_id is the last key parsed, so the caller gets the object only if success,
        // return_msg and employee_id were all read. This is stricter than the login and
        // forgot-password checks on returnMsg.
        if(dyLgRegisterReturn.employeeId!=null){

            dyRequestCallback.onFinished(dyLgRegisterReturn);

        }
        else{
            dyRequestCallback.onFinished(null);
        }
    }


    /**
     * 注册网络请求返回bean类
     */
    public static class DyLgRegisterReturn{
        //返回状态
        public boolean status = false;
        //返回信息
        public String returnMsg = "";
        //员工ID
        public String employeeId = null;

        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";

        /**
         * Package-private constructor, so code outside this package cannot create a return object.
         */
        DyLgRegisterReturn() {}

        /**
         * Throws on the first missing key and leaves employeeId null, which onFinished turns into
         * a null result.
         */
        void parserData(JSONObject jsonObject)throws JSONException {

            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg  = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId =  jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);

        }

    }


    /**
     * 注册网络请求访问的参数
     */
    public static class DyLgRegisterParams{



        public String userName;
        /**
         * The empty-string default is always overwritten by setParams, which the constructor calls
         * before posting.
         */
        public String employeeId = "";
        public String telephone;
        public String telToken;
        public String password;
        public String deptId;
        public String deptName;
        public String uuId;
        public String terminalId;

        public static final String REQUEST_KEY_USER_NAME = "userName";
        public static final String REQUEST_KEY_EMPOLYEE_ID = "sexId";
        public static final String REQUEST_KEY_TELEPHONE = "telephone";
        public static final String REQUEST_KEY_TEL_TOKEN = "telToken";
        public static final String REQUEST_KEY_PASSWORD = "password";
        public static final String REQUEST_KEY_DEPTID = "deptId";
        public static final String REQUEST_KEY_DEPTNAME = "deptName";
        public static final String REQUSET_KEY_UUID = "uuid";
        public static final String REQUEST_KEY_TERMINAL_ID = "terminalId";


        /**
         * The argument order must match the constructor's call. Swapping two strings compiles
         * without error but sends each value under the wrong key.
         */
        public void setParams(String userName,String employeeId, String telephone, String telToken, String password, String deptId, String deptName, String uuId, String terminalId){

            this.userName = userName;
            this.employeeId = employeeId;
            this.telephone = telephone;
            this.telToken = telToken;
            this.password = password;
            this.deptId = deptId;
            this.deptName = deptName;
            this.uuId = uuId;
            this.terminalId = terminalId;

        }
    }
}
