/*
 * Builds and sends the fresh-goods pay-order POST and turns the reply into a result object for a
 * DyRequestCallback. The constructor copies its fourteen order arguments into a params holder,
 * records order_status on the return object, and calls excutePost at once, so creating an instance
 * is what sends the request. excutePost signs the call with a token made from the stored login
 * token and the current time. Replies come back through onParserData, which fills the return
 * object, and onFinished, which hands that object, or null, to the callback.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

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

public class DyRequestFreshPayOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback{

    public static final String ROUTE_VALUE = "goodsSell/goods/payOrder";
    public static final String TAG = "DyRequestPayOrder";
    /**
     * Created in the constructor before the request is sent, so onFinished reads it without a null
     * check; its return_code stays null until a reply parses that far.
     */
    DyRequestFreshPayOrderReturn dyPayOrderReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * setType must run before excutePost because parserData branches on that type. order_status
     * therefore does double duty: it is sent to the server and it chooses the parse path.
     */
    public DyRequestFreshPayOrder(Context mCtx, DyRequestCallback dyRequestCallback, String employee_id, String shop_id, String cart_id, String order_id, String order_status, String order_contents, String goodslist, String license, String name, String telephone, String sex , String order_delivery_type , String order_delivery_date , String order_delivery_time){
        this.mCtx = mCtx;
        this.dyRequestCallback = dyRequestCallback;
        DyRequestFreshPayOrderParams dyPayOrderParams = new DyRequestFreshPayOrderParams();
        dyPayOrderParams.setParams(employee_id,shop_id,cart_id,order_id,order_status,order_contents,goodslist,license,name,telephone,sex,order_delivery_type,order_delivery_date,order_delivery_time);
        dyPayOrderReturn = new DyRequestFreshPayOrderReturn();
        dyPayOrderReturn.setType(order_status);
        excutePost(dyPayOrderParams);
    }

    private void excutePost(DyRequestFreshPayOrderParams dyPayOrderParams) {
        // The login token comes from shared preferences and is combined with sTime by
        // generateToken; the same sTime string is also sent as the time field, so both come from
        // one clock reading.
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Milliseconds since the epoch, left undivided, so this is a 13-digit string.
        String sTime = String.valueOf(System.currentTimeMillis());
        String token = DyUtility.generateToken(loginToken, sTime);
        Log.i("DyRequestPayOrder", "time = " + sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", token);
        params.put("time", sTime);
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_EMPLOYEEID, dyPayOrderParams.employeeId);//用户id
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_SHOP_ID, dyPayOrderParams.shopId);//商店id
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_CARTID, dyPayOrderParams.cartId);//购物车id
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDERID, dyPayOrderParams.orderId);//订单id
        // The order_status argument is sent under the key orderType.
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDER_STATUS, dyPayOrderParams.orderStatus);//订单状态
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDERID_CONTENTS, dyPayOrderParams.orderContents);//订单备注
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDER_GOODLIST, dyPayOrderParams.goodsList);//商品数组
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_LICENSE, dyPayOrderParams.license);//用户身份证号
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_NAME, dyPayOrderParams.name);//用户名字
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_TEL, dyPayOrderParams.telephone);//用户电话
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_SEX, dyPayOrderParams.sex);//用户性别
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDERID_DATE, dyPayOrderParams.orderDeliveryDate);//期望送货日期
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDERID_TIME, dyPayOrderParams.orderDeliveryTime);//期望送货时间
        params.put(DyRequestFreshPayOrderParams.REQUEST_KEY_ORDERID_TYPE, dyPayOrderParams.orderDeliveryType);//期望送货方式
        // log a copy without the token
        Map<String, String> logParams = new HashMap<String, String>(params);
        // Only the copy loses the token; params still carries it into the request below.
        logParams.remove("token");
        DyLogUtils.i(TAG ,logParams.toString() );
        // Passes this as the DyNetHttpReqCallback, the interface whose onParserData and onFinished
        // follow.
        this.requestWithMethod(com.android.volley.Request.Method.POST, "https://api.example/dy_project/user/", params, this);
    }

    /**
     * Fills dyPayOrderReturn and returns the raw JSON unchanged; a missing or mistyped key makes
     * parserData throw JSONException out of here, leaving the return object partly filled.
     */
    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG,"parserData: 返回参数：" + jsonObject.toString());
        if (dyPayOrderReturn != null) {
            dyPayOrderReturn.parserData(jsonObject);
        }
        return jsonObject;
    }

    /**
     * A non-null return_code means parsing got past the first four fields. For example, a reply
     * lacking return_msg throws before return_code is read, so the callback receives null rather
     * than a half-filled result.
     */
    @Override
    public void onFinished(int code) {
        if (dyPayOrderReturn.return_code != null){
            dyRequestCallback.onFinished(dyPayOrderReturn);
        }else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Parsed reply of the pay-order call; type holds the order status given at construction and
     * picks the form in which order_info is read.
     */
    public static class DyRequestFreshPayOrderReturn {
        public static final String REQUEST_KEY_SUCCESS = "success";//订单生成成功与否
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";//用户id
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";//下单成功与否的消息

        public static final String REQUEST_KEY_PARTNERID = "partnerid";// 微信支付分配的商户号
        public static final String REQUEST_KEY_PREPAYID = "prepayid";// 获取微信支付返回的预支付单
        public static final String REQUEST_KEY_PACKAGE = "package";
        public static final String REQUEST_KEY_NONCESTR = "noncestr";// 随机字符串
        public static final String REQUEST_KEY_TIMESTAMP = "timestamp";//时间戳
        public static final String REQUEST_KEY_SIGN = "sign";//签名
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";//返回码
        public static final String REQUEST_KEY_ORDERINFO = "order_info";//订单信息
        public WeChatBean weChatBean;
        public String type;
        public Boolean status;
        public String returnMsg;
        public String employeeId = "";
        public String orderInfo;
        public String return_code;

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Reads success, return_msg, employee_id and return_code first, each required. Type 3 or 4
         * keeps order_info as a string, and type 2 reads order_info as an object holding six
         * payment fields. Any other type reads nothing more, leaving orderInfo and weChatBean
         * null.
         */
        void parserData(JSONObject jsonObject) throws JSONException {
            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
            if (type.equals("4")||type.equals("3")) {
                orderInfo = jsonObject.getString("order_info");
            } else {
                if (type.equals("2")) {
                    weChatBean = new WeChatBean();
                    // Each field re-fetches order_info with getJSONObject; if order_info is a
                    // plain string, this throws JSONException with weChatBean already created but
                    // empty.
                    weChatBean.partnerid = jsonObject.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_PARTNERID);
                    weChatBean.prepayid = jsonObject.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_PREPAYID);
                    weChatBean.myPackage = jsonObject.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_PACKAGE);
                    weChatBean.noncestr = jsonObject.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_NONCESTR);
                    weChatBean.timestamp = jsonObject.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_TIMESTAMP);
                    weChatBean.sign = jsonObject.getJSONObject(REQUEST_KEY_ORDERINFO).getString(REQUEST_KEY_SIGN);//调预支付接口传参
                }
            }
        }
    }


    /**
     * Carries the request values from the constructor to excutePost; the constants are the form
     * field names, e.g. employee_id is sent as employeeId.
     */
    private class DyRequestFreshPayOrderParams {
        public static final String REQUEST_KEY_EMPLOYEEID = "employeeId";//用户id
        public static final String REQUEST_KEY_SHOP_ID = "shopId";//商店id
        public static final String REQUEST_KEY_CARTID = "cartId";//购物车id
        public static final String REQUEST_KEY_ORDERID = "orderId";//订单id
        public static final String REQUEST_KEY_ORDER_STATUS = "orderType";//订单状态
        public static final String REQUEST_KEY_ORDERID_CONTENTS = "orderContents";//订单备注
        public static final String REQUEST_KEY_ORDER_GOODLIST = "goodsList";//商品数组
        public static final String REQUEST_KEY_LICENSE = "license";//用户身份证号
        public static final String REQUEST_KEY_TEL = "telephone";//用户电话
        public static final String REQUEST_KEY_NAME = "name";//用户名字
        public static final String REQUEST_KEY_SEX = "sex";//用户性别
        public static final String REQUEST_KEY_ORDERID_DATE = "orderDeliveryDate";//期望送货日期
        public static final String REQUEST_KEY_ORDERID_TIME = "orderDeliveryTime";//期望送货时间
        public static final String REQUEST_KEY_ORDERID_TYPE = "orderDeliveryType";//期望送货方式
        public String cartId;
        public String employeeId;
        public String goodsList;
        public String license;
        public String name;
        public String orderContents;
        public String orderDeliveryDate;
        public String orderDeliveryTime;
        public String orderDeliveryType;
        public String orderId;
        public String orderStatus;
        public String sex;
        public String shopId;
        public String telephone;

        /**
         * Plain copy with no checks. The delivery arguments come in the order type, date, time,
         * and because every parameter is a String, a swap at a call site still compiles.
         */
        void setParams(String employee_id, String shop_id, String cart_id, String order_id, String order_status, String order_contents, String goodslist, String license, String name, String telephone, String sex,String order_delivery_type,String order_delivery_date , String order_delivery_time) {
            this.employeeId = employee_id;
            this.shopId = shop_id;
            this.cartId = cart_id;
            this.orderId = order_id;
            this.orderStatus = order_status;
            this.orderContents = order_contents;
            this.goodsList = goodslist;
            this.license = license;
            this.telephone = telephone;
            this.name = name;
            this.sex = sex;
            this.orderDeliveryType = order_delivery_type;
            this.orderDeliveryDate = order_delivery_date;
            this.orderDeliveryTime = order_delivery_time;
        }
    }
}
