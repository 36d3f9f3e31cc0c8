/*
 * Sends a POST to the shared user endpoint with only the route field and parses the reply into a
 * nested result object. The reply is logged in full, and parserData fills the result's fields.
 * Because onFinished is empty, no caller is notified, and the parsed values stay in the
 * dyLgJustLookingReturn field.
 */
package com.garsavan.dayuanservice.App.Model.dyLoginModel;

import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录-随便看看
 */

/**
 * 随便看看网络请求类
 */
public class DyLgJustLooking extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String TAG = "DyLgJustLooking";

    /**
     * Route value sent under the "route" key; it is the only parameter this request posts.
     */
    public static final String ROUTE_VALUE = "carPassing/passing/getCarPassingInfo";

    /**
     * Created with the instance, so onParserData always has a target and needs no null check.
     */
    DyLgJustLookingReturn dyLgJustLookingReturn = new DyLgJustLookingReturn();

    /**
     * Needs no arguments and no token or time fields, unlike the department request.
     */
    public void excutePost(){

        Map<String,String> params = new HashMap<>();
        params.put("route",ROUTE_VALUE);
        requestWithMethod(RequestMethodTypePost, "http://service-host.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        Log.i(TAG, "parserData: 返回参数：" + jsonObject.toString());

        dyLgJustLookingReturn.parserData(jsonObject);

        // Returns the raw JSON object, not the parsed result.
        return jsonObject;
    }

    @Override
    public void onFinished(int iResultCode) {

    }

    /**
     * 随便看看网络请求返回bean类
     */
    public static class DyLgJustLookingReturn{

        public boolean status;
        public String returnMsg;
        public int employeeId;

        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";

        /**
         * Reads success, return_msg and employee_id in that order; a missing key or a non-integer
         * employee_id throws, leaving later fields at their defaults.
         */
        void parserData(JSONObject jsonObject)throws JSONException {

            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg  = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId =  jsonObject.getInt(REQUEST_KEY_EMPLOYEE_ID);
        }


    }

}
