/*
 * Sends a refund request for a supermarket goods order and reports the parsed reply to the
 * caller's DyRequestCallback. The constructor stores the context and callback, creates an empty
 * reply holder, fills a private parameter holder and then fires the POST at once, so building the
 * object is what sends the request. excutePost signs the request with a token derived from the
 * stored login token and the current time in seconds. onParserData fills the shared reply holder
 * from the response JSON, and onFinished later decides from that holder whether the caller gets it
 * or null.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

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

public class DyRequestRefundGoodsOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    /**
     * Reply holder shared by onParserData, which writes it, and onFinished, which reads returnMsg
     * to decide what the caller receives.
     */
    DyRequestRefundGoodsOrderRetrun dyGetOrderStatusRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;
    public static final String ROUTE_VALUE = "superMarket/goods/refundGoodsOrder";

    /**
     * @param callback    请求回调
     * @param employee_id 员工id
     * @param o_id        订单id
     * @param orderType   订单类型
     * @param orderStatus 订单状态
     * @param goodsList   商品列表字符串
     */
    public DyRequestRefundGoodsOrder(Context ctx, DyRequestCallback callback, String employee_id, String o_id, String orderType, String orderStatus, String goodsList) {
        mCtx = ctx;
        dyRequestCallback = callback;
        // Must exist before excutePost runs, because onFinished dereferences this field without a
        // null check.
        dyGetOrderStatusRetrun = new DyRequestRefundGoodsOrderRetrun();

        //设置请求参数
        DyRequestRefundGoodsOrderParams dyGetOrderStatusParams = new DyRequestRefundGoodsOrderParams();
        dyGetOrderStatusParams.setParams(employee_id, o_id, orderType, orderStatus, goodsList);

        //执行请求
        excutePost(dyGetOrderStatusParams);
    }

    private void excutePost(DyRequestRefundGoodsOrderParams dyGetOrderStatusParams) {
        // The login token saved under "LoginToken" in shared preferences is the basis of every
        // signed request from this object.
        String sToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Whole seconds since the epoch, so 12345 ms becomes "12". The same string is sent as
        // "time" and mixed into the token.
        String sTime = String.valueOf(System.currentTimeMillis() / 1000);
        // Token and time go out together, so both are derived from the one sTime value and cannot
        // drift apart.
        String accessToken = DyUtility.generateToken(sToken, sTime);
        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", accessToken);
        params.put("time", sTime);
        // Request keys are camelCase ("employeeId", "orderId"), while the reply uses snake_case
        // keys such as "employee_id".
        params.put(DyRequestRefundGoodsOrderParams.REQUEST_KEY_EMPLOYEE_ID, dyGetOrderStatusParams.employeeId);
        params.put(DyRequestRefundGoodsOrderParams.REQUEST_KEY_ORDER_ID, dyGetOrderStatusParams.orderId);
        params.put(DyRequestRefundGoodsOrderParams.REQUEST_KEY_ORDER_TYPE, dyGetOrderStatusParams.orderType);
        params.put(DyRequestRefundGoodsOrderParams.REQUEST_KEY_ORDER_STATUS, dyGetOrderStatusParams.orderStatus);
        params.put(DyRequestRefundGoodsOrderParams.REQUEST_KEY_ORDER_GOODSLIST, dyGetOrderStatusParams.goodsList);

        // 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://shop-api.example/api/user/", params, this);
    }

    /* 返回参数
     * 参数名称 	类型 	说明
     * success 	bool 	该返回值表示该请求是否成功
     * employee_id 	string 	员工 id
     * return_msg 	string 	错误说明或成功信息
     * */
    public class DyRequestRefundGoodsOrderRetrun {
        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";

        public boolean status;
        public String employeeId;
        public String returnMsg;

        /**
         * Reads success, then return_msg, then employee_id with strict getters that throw
         * JSONException on a missing key. Fields set before a throw keep their values. A reply
         * with success and return_msg but no employee_id leaves returnMsg set, so the caller still
         * receives this holder.
         */
        void parserData(JSONObject obj) throws JSONException {
            this.status = obj.getBoolean(REQUEST_KEY_SUCCESS);
            this.returnMsg = obj.getString(REQUEST_KEY_RETURN_MSG);
            this.employeeId = obj.getString(REQUEST_KEY_EMPLOYEE_ID);

        }
    }

    /**
     * Logs the raw reply, fills the shared holder and returns the JSONObject unchanged as the
     * parsed result.
     */
    @Override
    public Object onParserData(JSONObject resp) throws JSONException {
        //返回值解析
        DyLogUtils.d("DyRequestRefundGoodsOrder:", resp.toString());
        if (dyGetOrderStatusRetrun != null) {
            dyGetOrderStatusRetrun.parserData(resp);
        }
        return resp;
    }

    @Override
    public void onFinished(int status) {
        // A non-null returnMsg is the only test. A reply with success false still reaches the
        // caller, who must check status. If parsing never set returnMsg, the callback gets null.
        // The status argument is not consulted.
        if (dyGetOrderStatusRetrun.returnMsg != null) {
            dyRequestCallback.onFinished(dyGetOrderStatusRetrun);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Only carries the five request values from the constructor to excutePost. The constants give
     * the form keys they are posted under.
     */
    private class DyRequestRefundGoodsOrderParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        public static final String REQUEST_KEY_ORDER_TYPE = "orderType";
        public static final String REQUEST_KEY_ORDER_STATUS = "orderStatus";
        public static final String REQUEST_KEY_ORDER_GOODSLIST = "goodsList";

        public String employeeId;
        public String orderId;
        public String orderType;
        public String orderStatus;
        public String goodsList;

        public void setParams(String id, String oId, String orderType, String orderStatus, String goodsList) {
            this.employeeId = id;
            this.orderId = oId;
            this.orderType = orderType;
            this.orderStatus = orderStatus;
            this.goodsList = goodsList;

        }
    }

}
