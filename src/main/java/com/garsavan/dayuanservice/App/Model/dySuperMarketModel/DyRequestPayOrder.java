/*
 * Submits an order for payment and reads back the server's result, including payment data for the
 * chosen payment type. The constructor packs nine order fields into DyPayOrderParams, gives
 * DyPayOrderReturn the payment type (orderStatus) and posts at once. The reply parser always reads
 * success, return_msg, employee_id and return_code. It then reads order_info either as a plain
 * string or as an object of WeChat payment fields, depending on that type. onFinished hands the
 * holder to the callback only when a return_code was parsed.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.garsavan.dayuanservice.wxapi.WeChatBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestPayOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String ROUTE_VALUE = "superMarket/goods/payOrder";
    public static final String TAG = "DyRequestPayOrder";

    DyPayOrderReturn dyPayOrderReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    /**
     * orderStatus is the payment type code. It is sent as "orderType" and also decides how the
     * reply is parsed, so it must not be null.
     */
    public DyRequestPayOrder(Context ctx, DyRequestCallback callback, String employeeId, String cartId,
                             String orderId, String orderStatus, String orderContents, String goodsList, String deliveryType,
                             String deliveryDate, String deliveryTime){
        mCtx = ctx;
        dyRequestCallback = callback;
        DyPayOrderParams dyPayOrderParams = new DyPayOrderParams();
        dyPayOrderParams.setParams(employeeId,cartId,orderId,orderStatus,orderContents,goodsList,deliveryType,deliveryDate,deliveryTime);
        dyPayOrderReturn = new DyPayOrderReturn();
        // Without this the parser's type checks would run on a null type and throw.
        dyPayOrderReturn.setType(orderStatus);
        excutePost(dyPayOrderParams);
    }

    private void excutePost(DyPayOrderParams dyPayOrderParams){
        String token1 = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Here time is in seconds, unlike the other requests in this package; the same string
        // signs the token and is sent as "time". For example, 12345 ms becomes "12".
        String time1 = String.valueOf(System.currentTimeMillis() / 1000);
        String token = DyUtility.generateToken(token1, time1);
        Log.i(TAG,"time = " + time1);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", time1);
        params.put(DyPayOrderParams.REQUEST_KEY_EMPLOYEEID, dyPayOrderParams.employeeId);
        params.put(DyPayOrderParams.REQUEST_KEY_CARTID, dyPayOrderParams.cartId);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDERID, dyPayOrderParams.orderId);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDER_STATUS, dyPayOrderParams.orderStatus);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDERID_CONTENTS, dyPayOrderParams.orderContents);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDER_GOODLIST, dyPayOrderParams.goodsList);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDERID_DATE, dyPayOrderParams.orderDeliveryDate);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDERID_TIME, dyPayOrderParams.orderDeliveryTime);
        params.put(DyPayOrderParams.REQUEST_KEY_ORDERID_TYPE, dyPayOrderParams.orderDeliveryType);
        // log the request without the token
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        DyLogUtils.i(TAG, logParams.toString());
        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "https://shop-backend.example/dy_project/user/", params, this);
    }
    @Override
    public Object onParserData(JSONObject jObj) throws JSONException {
        DyLogUtils.i(TAG,"parserData: 返回参数：" + jObj.toString());
        if(dyPayOrderReturn != null){
            dyPayOrderReturn.parserData(jObj);
        }
        return jObj;
    }

    @Override
    public void onFinished(int statusCode) {
        if(dyPayOrderReturn.return_code != null)
            dyRequestCallback.onFinished(dyPayOrderReturn);
        else
            dyRequestCallback.onFinished(null);
    }
    /**
     * Reply holder whose type field comes from setType before parsing.
     */
    public static class DyPayOrderReturn{
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_ORDERINFO = "order_info";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public static final String REQUEST_KEY_PACKAGE = "package";
        public static final String REQUEST_KEY_PARTNERID = "partnerid";
        public static final String REQUEST_KEY_PREPAYID = "prepayid";
        public static final String REQUEST_KEY_NONCESTR = "noncestr";
        public static final String REQUEST_KEY_TIMESTAMP = "timestamp";
        public static final String REQUEST_KEY_SIGN = "sign";


        public Boolean status;
        public String employeeId = "";
        public String returnMsg;
        public String orderInfo;
        public String return_code;
        public WeChatBean weChatBean;

        public String type;//支付类型
        public void setType(String type){
            this.type = type;
        }
        /**
         * success, return_msg, employee_id and return_code are required and read in that order; a
         * missing key throws JSONException and leaves the later fields unset. Types "3" and "4"
         * then require order_info as a string. Type "2" requires it as an object with partnerid,
         * prepayid, package, noncestr, timestamp and sign. Any other type reads nothing more,
         * leaving orderInfo and weChatBean null.
         */
        void parserData(JSONObject jObj) throws JSONException {
            status = jObj.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jObj.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jObj.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jObj.getString(REQUEST_KEY_RETURN_CODE);
            if(type.equals("4") || type.equals("3"))
                orderInfo = jObj.getString(REQUEST_KEY_ORDERINFO);
            else if(type.equals("2")){
                weChatBean = new WeChatBean();
                weChatBean.partnerid = jObj.getJSONObject("order_info").getString(REQUEST_KEY_PARTNERID);
                weChatBean.prepayid = jObj.getJSONObject("order_info").getString(REQUEST_KEY_PREPAYID);
                // The reply's "package" key is stored in myPackage.
                weChatBean.myPackage = jObj.getJSONObject("order_info").getString(REQUEST_KEY_PACKAGE);
                weChatBean.noncestr = jObj.getJSONObject("order_info").getString(REQUEST_KEY_NONCESTR);
                weChatBean.timestamp = jObj.getJSONObject("order_info").getString(REQUEST_KEY_TIMESTAMP);
                weChatBean.sign = jObj.getJSONObject("order_info").getString(REQUEST_KEY_SIGN);
            }
        }
    }
    /**
     * Holds the constructor's order fields until excutePost copies them into the request map under
     * the keys below.
     */
    private class DyPayOrderParams{
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_CARTID = "cartId";
        public static final String REQUEST_KEY_ORDERID = "orderId";
        /**
         * orderStatus travels under the name orderType.
         */
        public static final String REQUEST_KEY_ORDER_STATUS = "orderType";
        public static final String REQUEST_KEY_ORDERID_CONTENTS = "orderContents";
        public static final String REQUEST_KEY_ORDER_GOODLIST = "goodsList";
        public static final String REQUEST_KEY_ORDERID_DATE = "orderDeliveryDate";
        public static final String REQUEST_KEY_ORDERID_TIME = "orderDeliveryTime";
        public static final String REQUEST_KEY_ORDERID_TYPE = "orderDeliveryType";
        public String employeeId;
        public String cartId;
        public String orderId;
        public String orderStatus;//支付类型
        public String orderContents;
        public String goodsList;
        public String orderDeliveryDate;
        public String orderDeliveryTime;
        public String orderDeliveryType;
        void setParams(String employeeId, String cartId, String orderId, String orderStatus, String orderContents,
                              String goodsList, String deliveryType, String deliveryDate, String deliveryTime){
            this.employeeId = employeeId;
            this.cartId = cartId;
            this.orderId = orderId;
            this.orderStatus = orderStatus;
            this.orderContents = orderContents;
            this.goodsList = goodsList;
            this.orderDeliveryType = deliveryType;
            this.orderDeliveryDate = deliveryDate;
            this.orderDeliveryTime = deliveryTime;
        }
    }
}
