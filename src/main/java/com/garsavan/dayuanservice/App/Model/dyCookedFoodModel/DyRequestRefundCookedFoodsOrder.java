/*
 * Requests a refund for a cooked-food order by posting the employee id, order id, order type,
 * order status and a cooked-food list string. The constructor stores the context and callback,
 * creates the reply holder, fills the five parameters and calls excutePost at once. excutePost
 * builds the signed parameter map, logs a copy without the token, and starts the request with this
 * object as the callback. onParserData reads success, return_msg and employee_id into the holder.
 * onFinished forwards the holder when return_msg was read, and null otherwise.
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

public class DyRequestRefundCookedFoodsOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    //类标识
    public static final String TAG = "DyRequestRefundCookedFoodsOrder";
    //route的服务器路由
    public static final String ROUTE_VALUE = "cookedFoods/foods/refundcookedFoodsOrder";

    //返回的对象
    DyRequestRefundCookedFoodsOrderRetrun dyGetOrderStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * 构造函数：拿到参数，通过类拿到生成的Post参数，执行请求
     */
    public DyRequestRefundCookedFoodsOrder(Context ctx, DyRequestCallback callback, String employee_id, String o_id,
                                   String orderType,String orderStatus,String goodsList) {
        mCtx = ctx;
        dyRequestCallback = callback;
        // Set before excutePost so the reply can be stored when onParserData runs.
        dyGetOrderStatusRetrun = new DyRequestRefundCookedFoodsOrderRetrun();
        //生成请求的参数
        DyRequestRefundCookedFoodsOrderParams dyGetOrderStatusParams = new DyRequestRefundCookedFoodsOrderParams();
        // All five values are passed through as strings; goodsList is sent unchanged, so the
        // caller must already have encoded the list as the server expects.
        dyGetOrderStatusParams.setParams(employee_id,o_id,orderType,orderStatus,goodsList);
        //执行请求
        excutePost(dyGetOrderStatusParams);
    }

    /**
     *构造发送请求参数
     */
    private void excutePost(DyRequestRefundCookedFoodsOrderParams dyGetOrderStatusParams) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Whole seconds since the epoch, e.g. 1234567890123 ms becomes "1234567890".
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        // The same sTime goes into the token and into the time parameter, so the two must not be
        // computed separately.
        String token = DyUtility.generateToken(loginToken,sTime);
        Map<String,String> params = new HashMap<String,String>();
        params.put("route", ROUTE_VALUE);
        params.put("token",token);
        params.put("time",sTime);
        params.put(DyRequestRefundCookedFoodsOrderParams. REQUEST_KEY_EMPLOYEE_ID, dyGetOrderStatusParams.employeeId);
        params.put(DyRequestRefundCookedFoodsOrderParams. REQUEST_KEY_ORDER_ID, dyGetOrderStatusParams.orderId);
        params.put(DyRequestRefundCookedFoodsOrderParams. REQUEST_KEY_ORDER_TYPE, dyGetOrderStatusParams.orderType);
        params.put(DyRequestRefundCookedFoodsOrderParams. REQUEST_KEY_ORDER_STATUS, dyGetOrderStatusParams.orderStatus);
        // The list goes out under the key cookedFoodsList; the server sees only the key strings
        // defined in the params class, not the field names.
        params.put(DyRequestRefundCookedFoodsOrderParams. REQUEST_KEY_ORDER_GOOKLIST, dyGetOrderStatusParams.goodsList);
        //日志中不输出token
        Map<String,String> logParams = new HashMap<String,String>(params);
        logParams.remove("token");
        DyLogUtils.d("DyRequestRefundGoodsOrder:",logParams.toString());
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG, jsonObject.toString());
        if(dyGetOrderStatusRetrun != null){
            dyGetOrderStatusRetrun.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int rspCode) {
        // A reply that did not get as far as return_msg yields null for the callback.
        if(dyGetOrderStatusRetrun.returnMsg != null){
            dyRequestCallback.onFinished(dyGetOrderStatusRetrun);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * 请求自己的参数
     */
    private class DyRequestRefundCookedFoodsOrderParams {
        //参数名定义
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        public static final String REQUEST_KEY_ORDER_TYPE = "orderType";
        public static final String REQUEST_KEY_ORDER_STATUS = "orderStatus";
        public static final String REQUEST_KEY_ORDER_GOOKLIST = "cookedFoodsList";
        //参数变量
        public String employeeId;
        public String orderId;
        public String orderType;
        public String orderStatus;
        public String goodsList;
        //拼装参数
        public void setParams(String id,String o_id, String orderType,String orderStatus,String goodsList){
            employeeId = id;
            orderId = o_id;
            this.orderType = orderType;
            this.orderStatus = orderStatus;
            this.goodsList = goodsList;
        }
    }

    /**
     * 基础返回参数
     */
    public class DyRequestRefundCookedFoodsOrderRetrun{
        //参数名定义
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        //参数变量
        public boolean status;
        public String employeeId;
        public String returnMsg;

        /**
         * Reads success, then return_msg, then employee_id. A missing employee_id throws after
         * returnMsg is already set, and returnMsg alone decides what onFinished forwards.
         */
        void parserData(JSONObject jsonObject) throws JSONException{
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
        }
    }
}
