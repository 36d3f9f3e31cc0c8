/*
 * Submits a fresh-goods order. The employee id, shop id and an order-info string are posted to the
 * shared user endpoint with a time stamp in seconds and a token built from it. The object is its
 * own network callback: onParserData fills the inner return object from the JSON reply. onFinished
 * then gives the caller that object, or null when no return_msg was read.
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

public class DyRequestAddFreshOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "goodsSell/goods/addGoodsOrder";
    public static final String TAG="DyRequestAddGoodsOrder";

    /**
     * The reply names the employee field employee_id, while the request sends it under employeeId
     * (the next key).
     */
    public static final String REQUEST_KEY_EMPLOYEE_ID="employee_id";
    public static final String REQUEST_KEY_MY_EMPLOYEE_ID = "employeeId";
    public static final String REQUEST_KEY_ORDER_ID="order_id";
    public static final String REQUEST_KEY_CART_ID="cart_id";
    public static final String REQUEST_KEY_PRICE_TOTAL="priceTotal";
    public static final String REQUEST_KEY_RETURN_MSG="return_msg";
    public static final String REQUEST_KEY_RETURN_CODE="return_code";
    public static final String REQUEST_KEY_SUCCESS="success";

    /**
     * Built in the constructor before the post, so onParserData has somewhere to store the reply.
     */
    DyRequestAddFreshOrderReturn dyAddGoodsOrderReturn =null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * result is sent as the "orderInfo" field unchanged; the post starts before the constructor
     * returns.
     */
    public DyRequestAddFreshOrder(Context ctx, DyRequestCallback callback, String id, String shopId, String result) {
        mCtx= ctx;
        dyRequestCallback = callback;

        DyRequestAddFreshOrderParams p = new DyRequestAddFreshOrderParams();
        p.setParams(id, shopId, result);
        dyAddGoodsOrderReturn =new DyRequestAddFreshOrderReturn();
        excutePost(p);
    }

    private void excutePost(DyRequestAddFreshOrderParams p) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Integer division turns milliseconds into whole seconds, e.g. 1234567 ms becomes "1234".
        // The same string also feeds the token.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        DyLogUtils.i("time = " + sTime);
        String mMd5Token = DyUtility.generateToken(loginToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", mMd5Token);
        params.put("time", sTime);
        params.put(REQUEST_KEY_MY_EMPLOYEE_ID, p.employeeId);
        params.put(DyRequestAddFreshOrderParams.REQUEST_KEY_RESULT, p.result);
        params.put(DyRequestAddFreshOrderParams.REQUEST_KEY_SHOP_ID, p.shopId);
        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i("DyRequestAddGoodsOrder" + "parserData: 返回参数：" + jsonObject.toString());
        if(dyAddGoodsOrderReturn !=null){
            dyAddGoodsOrderReturn.parerData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // returnMsg is the success test; status is ignored.
        if(dyAddGoodsOrderReturn.returnMsg!=null){
            dyRequestCallback.onFinished(dyAddGoodsOrderReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * REQUEST_KEY_RESULT maps the result field onto the "orderInfo" request key.
     */
    private class DyRequestAddFreshOrderParams {
        public static final String REQUEST_KEY_SHOP_ID="shopId";
        public static final String REQUEST_KEY_RESULT="orderInfo";

        public String employeeId;
        public String shopId;
        public String result;

        public void setParams(String employeeId,String shopId,String result) {
            this.employeeId = employeeId;
            this.shopId=shopId;
            this.result=result;
        }
    }
    public class DyRequestAddFreshOrderReturn {
        public String employeeId;
        public String cart_id;
        public String order_id;
        public String returnMsg;
        public boolean success;

        /**
         * Fields are read in order: success, employee_id, cart_id, order_id, return_msg,
         * return_code. A missing or unreadable key before return_msg throws and leaves returnMsg
         * null, so the caller gets null.
         */
        void parerData(JSONObject response) throws JSONException {
            success=response.getBoolean(REQUEST_KEY_SUCCESS );
            employeeId=response.getString(REQUEST_KEY_EMPLOYEE_ID);
            cart_id=response.getString(REQUEST_KEY_CART_ID);
            order_id=response.getString(REQUEST_KEY_ORDER_ID);
            returnMsg=response.getString(REQUEST_KEY_RETURN_MSG);
            return_code=response.getString(REQUEST_KEY_RETURN_CODE);
        }

        /**
         * Set last by parerData. A reply lacking only return_code still has returnMsg set, so the
         * caller receives the object with return_code null.
         */
        public String return_code;
    }
}
