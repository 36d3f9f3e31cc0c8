/*
 * Places a supermarket goods order for an employee and reports the reply to a DyRequestCallback.
 * The constructor stores the employee id and the order text, which is sent under "orderInfo", and
 * posts them right away. onParserData fills a DyAddGoodsOrderReturn with the reply's success flag,
 * ids and return fields. onFinished hands that holder to the callback when returnMsg was filled,
 * and passes null otherwise.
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

public class DyRequestAddGoodsOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestAddGoodsOrder";

    public static final String ROUTE_VALUE = "superMarket/goods/addGoodsOrder";
    /**
     * The two employee keys are kept apart: "employeeId" is sent in the request, while
     * "employee_id" is read back from the reply.
     */
    public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
    public static final String REQUEST_KEY_MY_EMPLOYEE_ID = "employeeId";
    public static final String REQUEST_KEY_ORDER_ID = "order_id";
    public static final String REQUEST_KEY_CART_ID = "cart_id";
    public static final String REQUEST_KEY_SUCCESS = "success";
    public static final String REQUEST_KEY_PRICE_TOTAL= "priceTotal";
    public static final String REQUEST_KEY_RETURN_MSG= "return_msg";
    public static final String REQUEST_KEY_RETURN_CODE= "return_code";

    /**
     * Built before excutePost so the reply has a holder to fill; onFinished reads its returnMsg to
     * choose between the holder and null.
     */
    DyAddGoodsOrderReturn dyAddGoodsOrderReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null ;

    public DyRequestAddGoodsOrder(Context ctx, DyRequestCallback dyRequestCallback, String employee_id, String result) {
        mCtx = ctx ;
        this.dyRequestCallback = dyRequestCallback;
        DyAddGoodsOrderParams mDyAddGoodsOrderParams = new DyAddGoodsOrderParams();
        mDyAddGoodsOrderParams.setParams(employee_id,result);
        dyAddGoodsOrderReturn = new DyAddGoodsOrderReturn();
        excutePost(mDyAddGoodsOrderParams);
    }

    public class DyAddGoodsOrderReturn{

        public String employeeId;
        public String cart_id;
        public String order_id;
        public String returnMsg;
        public String return_code;
        public boolean success;

        /**
         * Keys are read in a fixed order, and getString or getBoolean throws JSONException at the
         * first missing one. returnMsg is read fifth, so a reply missing order_id leaves returnMsg
         * null and the callback gets null. A reply missing only return_code still sends the holder
         * to the callback, with return_code null.
         */
        void parerData(JSONObject jsonObject) throws JSONException {
            success = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            cart_id = jsonObject.getString(REQUEST_KEY_CART_ID);
            order_id = jsonObject.getString(REQUEST_KEY_ORDER_ID);
            returnMsg = jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }

    private void excutePost(DyAddGoodsOrderParams mDyAddGoodsOrderParams) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        String time = String.valueOf(System.currentTimeMillis());

        DyLogUtils.i("time = "+time);
        // The time string is shared by generateToken and the "time" entry and is in milliseconds,
        // so a clock value of 12345678 ms is sent as "12345678".
        token = DyUtility.generateToken(token, time);
        Map<String, String> map = new HashMap<>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", time);
        map.put(REQUEST_KEY_MY_EMPLOYEE_ID,mDyAddGoodsOrderParams.employeeId);
        // result is passed through as a single string; any structure inside it is built by the
        // caller.
        map.put(DyAddGoodsOrderParams.REQUEST_KEY_RESULT,mDyAddGoodsOrderParams.result);

        // method 1 = POST
        this.requestWithMethod(RequestMethodTypePost,
                "http://server.example/dy_project/user/",map,this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        DyLogUtils.i("DyRequestAddGoodsOrderparserData: 返回参数：" + jsonObject.toString());


        if (dyAddGoodsOrderReturn != null) {
            dyAddGoodsOrderReturn.parerData(jsonObject);
        }

        // Returned as received; the holder is filled as a side effect.
        return jsonObject;
    }

    @Override
    public void onFinished(int statusCode) {

        // Success here is judged by returnMsg being set, not by success or return_code, so a reply
        // with success false but with a message still reaches the callback as a holder.
        if (dyAddGoodsOrderReturn.returnMsg != null){
            dyRequestCallback.onFinished(dyAddGoodsOrderReturn);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    private class DyAddGoodsOrderParams {

        public static final String REQUEST_KEY_RESULT = "orderInfo";

        public String employeeId;
        public String result;


        public void setParams(String employee_id,String result) {
            this.employeeId = employee_id;
            this.result = result;
        }
    }
}
