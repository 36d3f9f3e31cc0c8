/*
 * Sends a refund request for a fresh-goods order and reports the server's reply to the caller. The
 * constructor stores the callback, creates the result holder, packs six order values into the
 * parameter holder and posts at once with itself as the callback. onParserData logs the reply and
 * parses it into the holder, and onFinished passes the holder to the caller when return_msg was
 * read, otherwise null.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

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

public class DyRequestRefundFreshOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "goodsSell/goods/refundGoodsOrder";
    DyRequestRefundFreshOrderRetrun dyGetOrderStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * All six order values are strings; goodsList is sent as a single form field exactly as given,
     * so any encoding of the goods must already be done by the caller.
     */
    public DyRequestRefundFreshOrder(Context ctx,DyRequestCallback requestCallback,
                                     String employeeId,
                                     String shopId,
                                     String orderId,
                                     String orderType,
                                     String orderStatus,
                                     String goodsList) {
        mCtx = ctx;
        this.dyRequestCallback = requestCallback;
        dyGetOrderStatusRetrun = new DyRequestRefundFreshOrderRetrun();
        DyRequestRefundFreshOrderParams dyGetOrderStatusParams = new DyRequestRefundFreshOrderParams();
        dyGetOrderStatusParams.setParams(employeeId,shopId,orderId,orderType,orderStatus,goodsList);
        excutePost(dyGetOrderStatusParams);
    }

    /**
     * The form map carries three auth fields (route, token, time) plus six order fields keyed by
     * the constants in DyRequestRefundFreshOrderParams.
     */
    private void excutePost(DyRequestRefundFreshOrderParams dyGetOrderStatusParams)
    {
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // Unix time in whole seconds, e.g. 1700000000123 ms gives "1700000000"; the same value
        // signs the token and is sent as "time".
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        token = DyUtility.generateToken(token,sTime);
        Map<String,String> map = new HashMap<String, String>();
        map.put("route",ROUTE_VALUE);
        map.put("token",token);
        map.put("time",sTime);
        map.put(DyRequestRefundFreshOrderParams.REQUEST_KEY_EMPLOYEE_ID,dyGetOrderStatusParams.employeeId);
        map.put(DyRequestRefundFreshOrderParams.REQUEST_KEY_SHOP_ID,dyGetOrderStatusParams.shopId);
        map.put(DyRequestRefundFreshOrderParams.REQUEST_KEY_ORDER_ID,dyGetOrderStatusParams.orderId);
        map.put(DyRequestRefundFreshOrderParams.REQUEST_KEY_ORDER_TYPE,dyGetOrderStatusParams.orderType);
        map.put(DyRequestRefundFreshOrderParams.REQUEST_KEY_ORDER_STATUS,dyGetOrderStatusParams.orderStatus);
        map.put(DyRequestRefundFreshOrderParams.REQUEST_KEY_ORDER_GOODSLIST,dyGetOrderStatusParams.goodsList);
        this.requestWithMethod(RequestMethodTypePost,"http://api.example/project/user/",map,this);
    }


    @Override
    public Object onParserData(JSONObject response) throws JSONException {
        // The raw reply is logged before parsing, so it appears even when parsing then throws.
        DyLogUtils.d("DyRequestRefundGoodsOrder:",response.toString());
        if(dyGetOrderStatusRetrun != null){
            dyGetOrderStatusRetrun.parserData(response);
        }
        return response;
    }

    @Override
    public void onFinished(int errCode) {
        // errCode is ignored; a non-null returnMsg is the only test, so a holder whose status is
        // false is still handed over.
        if(dyGetOrderStatusRetrun.returnMsg != null)
        {
            dyRequestCallback.onFinished(dyGetOrderStatusRetrun);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }

    /**
     * Exists only to carry the constructor's arguments into excutePost.
     */
    private class DyRequestRefundFreshOrderParams
    {
        public static final String REQUEST_KEY_EMPLOYEE_ID= "employeeId";
        public static final String REQUEST_KEY_SHOP_ID = "shopId";
        public static final String REQUEST_KEY_ORDER_ID= "orderId";
        public static final String REQUEST_KEY_ORDER_TYPE= "orderType";
        public static final String REQUEST_KEY_ORDER_STATUS= "orderStatus";
        public static final String REQUEST_KEY_ORDER_GOODSLIST= "goodsList";
        public String employeeId;
        public String shopId;
        public String orderId;
        public String orderType;
        public String orderStatus;
        public String goodsList;

        public void setParams(String employeeId,
                              String shopId,
                              String orderId,
                              String orderType,
                              String orderStatus,
                              String goodsList){
            this.employeeId = employeeId;
            this.shopId = shopId;
            this.orderId = orderId;
            this.orderType = orderType;
            this.orderStatus = orderStatus;
            this.goodsList = goodsList;

        }
    }

    public class DyRequestRefundFreshOrderRetrun{
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public boolean status ;
        public String returnMsg;
        public String employeeId;

        /**
         * Parsing stops at the first missing key: without "success" or "return_msg", returnMsg
         * stays null and the caller receives null; without only "employee_id", the holder is
         * passed with employeeId null.
         */
        void parserData (JSONObject response) throws JSONException {
            status = response.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = response.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = response.getString(REQUEST_KEY_EMPLOYEE_ID);

        }

    }

}
