/*
 * Sends a POST that deletes a cooked-food order for an employee, an order and a cart, and passes
 * the parsed reply to a DyRequestCallback. The constructor stores the context and callback,
 * creates the reply holder, fills the parameter holder and then calls excutePost, so the request
 * starts as soon as the object is built. excutePost signs the call with a token made from the
 * saved login token and the current time in seconds, and passes this object as the
 * DyNetHttpReqCallback. onParserData fills the reply holder from the JSON. onFinished then
 * forwards the holder, or null if return_msg was never read.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestDelCookedFoodsOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    //类标识
    public static final String TAG = "DyRequestDelCookedFoodsOrder";
    //route的服务器路由
    public static final String ROUTE_VALUE = "cookedFoods/foods/delCookedFoodsOrder";

    //返回的对象
    DyDelCookedFoodsOrderRetrun dyDelCookedFoodsOrderRetrun = null;
    /**
     * Receives from onFinished either the filled reply holder or null.
     */
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * 构造函数：拿到参数，通过类拿到生成的Post参数，执行请求
     */
    public DyRequestDelCookedFoodsOrder(Context ctx, DyRequestCallback callback, String employee_id, String order_id,String cart_id) {
        mCtx = ctx;
        dyRequestCallback = callback;
        // Created before excutePost starts the request, so onParserData finds it non-null and can
        // fill it.
        dyDelCookedFoodsOrderRetrun = new DyDelCookedFoodsOrderRetrun();
        //生成请求的参数
        DyDelCookedFoodsOrderParams dyDelGoodsOrderParams = new DyDelCookedFoodsOrderParams();
        dyDelGoodsOrderParams.setParams(employee_id,order_id,cart_id);
        //执行请求
        excutePost(dyDelGoodsOrderParams);
    }

    /**
     *构造发送请求参数
     */
    private void excutePost(DyDelCookedFoodsOrderParams dyDelGoodsOrderParams) {
        // Reads the saved login token through mCtx, so the constructor must set mCtx before
        // calling this method.
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Whole seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890"; this one
        // string is both sent as time and fed into the token.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i(TAG, "time = " + sTime);
        String token = DyUtility.generateToken(loginToken,sTime);
        Map<String,String> params = new HashMap<String,String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyDelCookedFoodsOrderParams. REQUEST_KEY_EMPLOYEE_ID, dyDelGoodsOrderParams.employeeId);
        params.put(DyDelCookedFoodsOrderParams. REQUEST_KEY_ORDER_ID, dyDelGoodsOrderParams.orderId);
        params.put(DyDelCookedFoodsOrderParams. REQUEST_KEY_CART_ID, dyDelGoodsOrderParams.cartId);
        // Passes this object as the callback, so the reply comes back through onParserData and
        // onFinished below.
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if(dyDelCookedFoodsOrderRetrun != null){
            // A missing key makes the org.json getter throw JSONException out of this method, and
            // any fields read before it keep their values.
            dyDelCookedFoodsOrderRetrun.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int rspCode) {
        // returnMsg becomes non-null only once parserData has reached the return_msg lookup, so it
        // marks a reply that was read at least that far.
        if(dyDelCookedFoodsOrderRetrun.returnMsg != null){
            dyRequestCallback.onFinished(dyDelCookedFoodsOrderRetrun);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 请求自己的参数
     */
    private class DyDelCookedFoodsOrderParams {
        //参数名定义
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        public static final String REQUEST_KEY_CART_ID = "cartId";
        //参数变量
        public String employeeId;
        public String orderId;
        public String cartId;
        //拼装参数
        public void setParams(String eId,String oId,String cartId){
            employeeId = eId;
            orderId = oId;
            this.cartId = cartId;
        }
    }

    /**
     * 基础返回参数
     */
    public class DyDelCookedFoodsOrderRetrun{
        //参数名定义
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        //参数变量
        public boolean status;
        public String employeeId;
        public String returnMsg;
        public String return_code;

        /**
         * Reads in a fixed order: success, return_msg, employee_id, return_code. If employee_id is
         * absent, the throw leaves status and returnMsg set but employeeId and return_code null,
         * and returnMsg alone decides what onFinished forwards.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }
}
