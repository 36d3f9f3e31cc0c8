/*
 * Places and pays for a cooked-food order. The constructor stores nine order fields, records the
 * order type on the return holder, and posts everything with a token and a millisecond timestamp.
 * In onParserData, the return holder always reads the common success, message and code fields,
 * then branches on that type. Types "3" and "4" read order_info as a plain string. Type "2" splits
 * the order_info object into a WeChatBean. onFinished passes the holder to the DyRequestCallback
 * whenever return_code was read, and passes null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;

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

public class DyRequestCookedPayOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {

    /**
     * 美食    下单并支付接口 订单参数定义
     */
    private class DyRequestCookedPayOrderParams {

        public static final String REQUEST_KEY_CARTID = "cartId";
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";
        public static final String REQUEST_KEY_ORDERID = "orderId";
        /**
         * The key is "orderType": the value the code calls orderStatus goes to the server under
         * that name.
         */
        public static final String REQUEST_KEY_ORDER_STATUS = "orderType";
        public static final String REQUEST_KEY_ORDERID_CONTENTS = "orderContents";
        public static final String REQUEST_KEY_ORDER_GOODLIST = "cookedFoodsList";
        public static final String REQUEST_KEY_ORDERID_TYPE  = "orderDeliveryType";
        public static final String REQUEST_KEY_ORDERID_DATE  = "orderDeliveryDate";
        public static final String REQUEST_KEY_ORDERID_TIME  = "orderDeliveryTime";

        public String employeeId;

        public String orderId;

        public String cartId;

        /**
         * This value is sent as "orderType" and also picks the response branch in parserData.
         */
        public String orderStatus;

        public String orderContents;
        public String goodsList;
        public String orderDeliveryType;
        public String orderDeliveryDate;
        public String orderDeliveryTime;

        /**
         * Argument order is cartId before orderId, the same as in the constructor. Every parameter
         * is a String, so swapping two would silently send each value under the other's key.
         */
        void setParams(String employeeId, String cartId,String orderId,String orderStatus
                ,String orderContents,String goodsList,String orderDeliveryType,
                         String orderDeliveryDate,String orderDeliveryTime) {
            this.employeeId = employeeId;
            this.cartId = cartId;
            this.orderId = orderId;
            this.orderStatus = orderStatus;
            this.orderContents = orderContents;
            this.goodsList = goodsList;
            this.orderDeliveryType = orderDeliveryType;
            this.orderDeliveryDate = orderDeliveryDate;
            this.orderDeliveryTime = orderDeliveryTime;

        }
    }


    /**
     * 定义 微信支付结构体
     */
    public static class DyRequestCookedPayOrderReturn{

        /**
         * return 参数定义
         */
        public static final String REQUEST_KEY_SUCCESS = "success";
        /**
         * Response keys: the first group sits at the top level, and the partnerid through sign
         * group sits inside the order_info object.
         */
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";
        public static final String REQUEST_KEY_ORDERINFO = "order_info";
        public static final String REQUEST_KEY_PARTNERID = "partnerid";
        public static final String REQUEST_KEY_PREPAYID = "prepayid";
        public static final String REQUEST_KEY_PACKAGE = "package";
        public static final String REQUEST_KEY_NONCESTR = "noncestr";
        public static final String REQUEST_KEY_TIMESTAMP = "timestamp";
        public static final String REQUEST_KEY_SIGN = "sign";


        public String employeeId;

        /**
         * Set only for types "3" and "4".
         */
        public String orderInfo;

        /**
         * A boxed Boolean, so it stays null until parserData reaches getBoolean.
         */
        public Boolean status;

        public  String  returnMsg;
        public  String  return_code;

        /**
         * Must be set before parserData, which dereferences it. The constructor sets it from
         * orderStatus before the request is sent.
         */
        public String type;

        /**
         * Built only for type "2". It stays null for every other type.
         */
        public WeChatBean weChatBean;

        public void setType (String type){
            this.type = type;
        }

        void parserData(JSONObject responseInfo)
                throws JSONException {
            // The common fields are read first, so a missing key here throws before any
            // type-specific field is touched.
            status = responseInfo.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = responseInfo.getString(REQUEST_KEY_RETURN_MSG);
            return_code = responseInfo.getString(REQUEST_KEY_RETURN_CODE);
            // Any type other than "2", "3" or "4", for example "1", leaves both orderInfo and
            // weChatBean null without error.
            if(type.equals("3") || type.equals("4")){
                orderInfo = responseInfo.getString(REQUEST_KEY_ORDERINFO);
            } else if (type.equals("2")){
                weChatBean  = new WeChatBean();
                // Each line looks up order_info again. A missing sub-key throws partway, leaving
                // weChatBean created but only partly filled, for example with partnerid set but
                // sign null.
                weChatBean.partnerid = responseInfo.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_PARTNERID);
                weChatBean.prepayid = responseInfo.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_PREPAYID);
                weChatBean.myPackage = responseInfo.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_PACKAGE);
                weChatBean.noncestr = responseInfo.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_NONCESTR);
                weChatBean.timestamp = responseInfo.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_TIMESTAMP);
                weChatBean.sign = responseInfo.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_SIGN);
            }
        }


    }

    public static final String TAG = "DyCookedPayOrder";


    public static final String ROUTE_VALUE = "cookedFoods/foods/payOrder";

    DyRequestCookedPayOrderReturn dyPayOrderReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    public DyRequestCookedPayOrder(Context context, DyRequestCallback requestCallback,
                                   String employeeId,String cartId,
                                   String orderId,String orderStatus,String orderContents,
                                   String goodsList,String orderDeliveryType
            , String orderDeliveryDate, String orderDeliveryTime) {
        super();
        this.mCtx = context;
        dyRequestCallback = requestCallback;
        DyRequestCookedPayOrderParams dyPayOrderParams = new DyRequestCookedPayOrderParams();
        dyPayOrderParams.setParams(employeeId,cartId,orderId,orderStatus,orderContents,goodsList
                ,orderDeliveryType,orderDeliveryDate,orderDeliveryTime);
        dyPayOrderReturn = new DyRequestCookedPayOrderReturn();
        // Must come before excutePost, because the response parse depends on type.
        dyPayOrderReturn.setType(orderStatus);
        excutePost(dyPayOrderParams);
    }

    private void excutePost(DyRequestCookedPayOrderParams dyPayOrderParams) {

        String share_LoginToken = DyUtility.loadSharedPreferencesString(
                "LoginToken", mCtx);
        // Milliseconds here, not seconds: 12999 ms stays "12999". The token and the "time" entry
        // use the same string.
        String timestamp = String.valueOf(System.currentTimeMillis());

        String token = DyUtility.generateToken(share_LoginToken,timestamp);

        Map<String, String> map = new HashMap<String, String>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", timestamp);

        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_EMPLOYEEID, dyPayOrderParams.employeeId);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_CARTID, dyPayOrderParams.cartId);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDERID, dyPayOrderParams.orderId);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDER_STATUS, dyPayOrderParams.orderStatus);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDERID_CONTENTS, dyPayOrderParams.orderContents);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDER_GOODLIST,dyPayOrderParams.goodsList);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDERID_DATE,dyPayOrderParams.orderDeliveryDate);
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDERID_TIME,dyPayOrderParams.orderDeliveryTime);
        // The order of put calls does not matter, since HashMap keeps no order. Only the
        // key-to-value pairing does.
        map.put(DyRequestCookedPayOrderParams.REQUEST_KEY_ORDERID_TYPE,dyPayOrderParams.orderDeliveryType);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", map, this);
    }

    @Override
    public Object onParserData(JSONObject responseInfo)
            throws JSONException {
        DyLogUtils.i(TAG, "parserData: 返回参数：" + responseInfo.toString());
        if (dyPayOrderReturn != null) {
            dyPayOrderReturn.parserData(responseInfo);
        }
        return responseInfo;
    }

    @Override
    public void onFinished(int statusCode) {
        // return_code is read before the type-specific fields, so a holder passed on here can
        // still lack orderInfo or weChatBean. Callers should check the field that matches the
        // order type.
        if (dyPayOrderReturn.return_code != null) {
            dyRequestCallback.onFinished(dyPayOrderReturn);

        } else {
            dyRequestCallback.onFinished(null);
        }
    }
}
