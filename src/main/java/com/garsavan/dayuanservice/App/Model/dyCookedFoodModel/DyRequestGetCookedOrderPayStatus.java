/*
 * Asks the server for the payment status of one cooked-food order, sending the employee and order
 * ids by POST and reporting the parsed result through a DyRequestCallback. Construction stores the
 * context and callback, creates the reply holder, fills the parameter holder and calls excutePost,
 * so each instance fires one request. excutePost adds the route, a token built from the saved
 * login token and the time in seconds, and the two ids. onParserData reads success and return_msg
 * into the holder, and onFinished passes the holder on only when return_msg was read.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetCookedOrderPayStatus extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    //类标识
    public static final String TAG = "DyRequestGetCookedOrderPayStatus";
    //route的服务器路由
    public static final String ROUTE_VALUE = "cookedFoods/foods/getOrderPayStatus";

    //返回的对象
    DyRequestGetCookedOrderPayStatusRetrun dyRequestGetCookedOrderPayStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * 构造函数：拿到参数，通过类拿到生成的Post参数，执行请求
     */
    public DyRequestGetCookedOrderPayStatus(Context ctx, DyRequestCallback callback, String employee_id, String order_id) {
        mCtx = ctx;
        dyRequestCallback = callback;
        // Created before the request starts so that onParserData can fill it.
        dyRequestGetCookedOrderPayStatusRetrun = new DyRequestGetCookedOrderPayStatusRetrun();
        //生成请求的参数
        DyRequestGetCookedOrderPayStatusParams dyGetOrderStatusParams = new DyRequestGetCookedOrderPayStatusParams();
        dyGetOrderStatusParams.setParams(employee_id,order_id);
        //执行请求
        excutePost(dyGetOrderStatusParams);
    }

    /**
     *构造发送请求参数
     */
    private void excutePost(DyRequestGetCookedOrderPayStatusParams dyGetOrderStatusParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Current time truncated to whole seconds, e.g. 1234567890999 ms gives "1234567890".
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        // The token depends on both the login token and sTime, so sTime is also sent unchanged
        // under time.
        String token = DyUtility.generateToken(loginToken,sTime);
        Map<String,String> params = new HashMap<String,String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyRequestGetCookedOrderPayStatusParams. REQUEST_KEY_EMPLOYEE_ID, dyGetOrderStatusParams.employeeId);
        params.put(DyRequestGetCookedOrderPayStatusParams. REQUEST_KEY_ORDER_ID, dyGetOrderStatusParams.orderId);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG, jsonObject.toString());
        if(dyRequestGetCookedOrderPayStatusRetrun != null){
            dyRequestGetCookedOrderPayStatusRetrun.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int rspCode) {
        // returnMsg stays null until parserData reads return_msg, so a reply that never got that
        // far sends null to the callback.
        if(dyRequestGetCookedOrderPayStatusRetrun.returnMsg != null){
            dyRequestCallback.onFinished(dyRequestGetCookedOrderPayStatusRetrun);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 请求自己的参数
     */
    private class DyRequestGetCookedOrderPayStatusParams {
        //参数名定义
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        //参数变量
        public String employeeId;
        public String orderId;
        //拼装参数
        public void setParams(String id,String oId){
            employeeId = id;
            orderId = oId;
        }
    }

    /**
     * 基础返回参数
     */
    public class DyRequestGetCookedOrderPayStatusRetrun{
        //参数名定义
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        //参数变量
        public boolean status;
        public String returnMsg;

        /**
         * success is read before return_msg, so if success is missing the getter throws and
         * returnMsg stays null.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
        }
    }
}
