/*
 * Submits a cooked-food order. The constructor sends an employee id and an order-info string built
 * by the caller, with the usual token and seconds timestamp, in one POST. The response is read
 * field by field with org.json getters into the return holder: success flag, cart id, order id,
 * message, code and a "List" array. The key constants for all of these sit at the end of the
 * class. onFinished treats a non-null cart_id as success and passes the holder on, or passes null
 * otherwise.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestAddCookedFoodsOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {


    /*****************************************
     * parms define
     ****************************************/
    private class DyAddCookedFoodsOrderParams {

        public String employeeId;

        public String result;

        /**
         * Holds the same text as the literal "orderInfo" key that excutePost puts.
         */
        public static final String REQUEST_KEY_RESULT = "orderInfo";


        public void setParams(String employeeId, String result) {
            this.employeeId = employeeId;
            this.result =  result;
        }
    }


    /*****************************************
     * return data define 返回值定义
     ****************************************/
    public class DyAddCookedFoodsOrderReturn {

        public JSONArray stringArray;
        public boolean success;

        public String cart_id;
        public String order_id;
        public String returnMsg;
        public String return_code;

        /**
         * Fields are read in a fixed order, and each org.json getter throws JSONException when its
         * key is missing, so parsing stops at the first gap. For example, a response with success
         * and cart_id but no order_id leaves order_id, returnMsg, return_code and stringArray null
         * while cart_id is set.
         */
        void parerData(JSONObject responseInfo) throws JSONException {
            success = responseInfo.getBoolean(REQUEST_KEY_SUCCESS);
            cart_id = responseInfo.getString(REQUEST_KEY_CART_ID);
            order_id = responseInfo.getString(REQUEST_KEY_ORDER_ID);
            returnMsg = responseInfo.getString(REQUEST_KEY_RETURN_MSG);
            return_code = responseInfo.getString(REQUEST_KEY_RETURN_CODE);
            // The "List" key must hold a JSON array. Any other type makes getJSONArray throw.
            stringArray = responseInfo.getJSONArray(REQUEST_KEY_LIST);
        }
    }

    public static final String TAG = "DyRequestAddCookedFoodsOrder";

    public static final String ROUTE_VALUE = "cookedFoods/foods/addCookedFoodsOrder";

    DyAddCookedFoodsOrderReturn dyAddCookedFoodsReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    public DyRequestAddCookedFoodsOrder(Context context, DyRequestCallback requestCallback,
                              String employeeId, String result) {
        super();
        this.mCtx = context;
        dyRequestCallback = requestCallback;
        DyAddCookedFoodsOrderParams dyAddGoodsOrderParams = new DyAddCookedFoodsOrderParams();
        dyAddGoodsOrderParams.setParams(employeeId,result);
        // Created before the post so that parerData and onFinished always have an object to write
        // to and read from.
        dyAddCookedFoodsReturn = new DyAddCookedFoodsOrderReturn();
        excutePost(dyAddGoodsOrderParams);
    }
    private void excutePost(DyAddCookedFoodsOrderParams dyAddGoodsOrderParams) {

        String share_LoginToken = DyUtility.loadSharedPreferencesString(
                "LoginToken", mCtx);
        // Seconds since the epoch: 12999 ms becomes "12". This same string feeds the token and the
        // "time" entry.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        DyLogUtils.i("time = "+timestamp);
        String token = DyUtility.generateToken(share_LoginToken,timestamp);

        Map<String, String> map = new HashMap<String, String>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", timestamp);
        map.put(REQUEST_KEY_MY_EMPLOYEE_ID,  dyAddGoodsOrderParams.employeeId);
        // The order info is sent as one opaque string. Any JSON encoding inside it is the caller's
        // job.
        map.put("orderInfo",  dyAddGoodsOrderParams.result);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", map, this);
    }

    /**
     *  数据逻辑处理
     */
    @Override
    public Object onParserData(JSONObject responseInfo)
            throws JSONException {
        DyLogUtils.i(TAG + "parserData: 返回参数：" + responseInfo.toString());
        if (dyAddCookedFoodsReturn != null) {
            dyAddCookedFoodsReturn.parerData(responseInfo);
        }
        return responseInfo;
    }

    /**
     *  接口返回访问
     */
    @Override
    public void onFinished(int statusCode) {
        // Only cart_id decides the outcome. A response whose success flag is false but which still
        // carries cart_id is handed to the caller as a holder, so callers must read success
        // themselves.
        if (dyAddCookedFoodsReturn.cart_id!= null) {
            dyRequestCallback.onFinished(dyAddCookedFoodsReturn);

        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Response keys read by parerData. REQUEST_KEY_MY_EMPLOYEE_ID is the one request key among
     * them.
     */
    public static final String REQUEST_KEY_SUCCESS = "success";
    public static final String REQUEST_KEY_CART_ID = "cart_id";
    public static final String REQUEST_KEY_MY_EMPLOYEE_ID = "employeeId";
    public static final String REQUEST_KEY_ORDER_ID = "order_id";
    public static final String REQUEST_KEY_LIST = "List";
    public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
    public static final String REQUEST_KEY_RETURN_CODE = "return_code"; }
