/*
 * Deletes a supermarket goods order for an employee, identified by order and cart ids, and reports
 * the result to a DyRequestCallback. Creating an instance posts the request at once, after the
 * reply holder is built. onParserData copies the success flag and the return fields into a
 * DyDelGoodsOrderRetrun. onFinished passes that holder to the callback when returnMsg is set, and
 * passes null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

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

public class DyRequestDelGoodsOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback{
    public static final String TAG = "DyRequestDelGoodsOrder";

    public static final String ROUTE_VALUE = "superMarket/goods/delGoodsOrder";

    DyDelGoodsOrderRetrun dyDelGoodsOrderRetrun = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null ;

    public DyRequestDelGoodsOrder(Context Ctx, DyRequestCallback dyRequestCallback,String employee_id,String order_id,String cartId) {
        mCtx = Ctx ;
        this.dyRequestCallback = dyRequestCallback;
        // The holder is created first, so it exists before the post in excutePost can lead to
        // onParserData.
        dyDelGoodsOrderRetrun = new DyDelGoodsOrderRetrun();
        DyDelGoodsOrderParams mDyDelGoodsOrderParams = new DyDelGoodsOrderParams();
        mDyDelGoodsOrderParams.setParams(employee_id,order_id,cartId);
        excutePost(mDyDelGoodsOrderParams);
    }



    /**
     * The reply's "success" value is stored in the field status.
     */
    public class DyDelGoodsOrderRetrun {

        public static final String REQUEST_KEY_SUCCESS = "success";
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employee_id";
        public static final String REQUEST_KEY_RETURN_MSG = "return_msg";
        public static final String REQUEST_KEY_RETURN_CODE = "return_code";

        public boolean status;
        public String returnMsg;
        public String employeeId;
        public String return_code;

        /**
         * Reads go in the order success, return_msg, employee_id, return_code, and getString or
         * getBoolean throws JSONException at the first missing key. A reply lacking success leaves
         * returnMsg null, so the callback gets null. A reply lacking only employee_id keeps
         * returnMsg and reaches the callback with employeeId and return_code null.
         */
        void parserData(JSONObject jsonObject) throws JSONException {

            status = jsonObject.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg= jsonObject.getString(REQUEST_KEY_RETURN_MSG);
            employeeId = jsonObject.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code = jsonObject.getString(REQUEST_KEY_RETURN_CODE);
        }
    }


    private class DyDelGoodsOrderParams {

        /**
         * Request keys are camelCase ("employeeId", "orderId", "cartId"), while
         * DyDelGoodsOrderRetrun reads the reply with snake_case keys.
         */
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";
        public static final String REQUEST_KEY_CART_ID = "cartId";

        public String employeeId;
        public String orderId;
        public String cartId;

        public void setParams(String eId,String oId,String cartId) {
            employeeId = eId;
            orderId = oId;
            this.cartId = cartId;
        }
    }

    private void excutePost(DyDelGoodsOrderParams mDyDelGoodsOrderParams) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken",mCtx);
        // The value is in milliseconds and is shared by generateToken and the "time" entry, so
        // 12345678 ms becomes "12345678".
        String time = String.valueOf(System.currentTimeMillis());

        // This line logs through android.util.Log with TAG, while onParserData logs through
        // DyLogUtils.
        Log.i(TAG, "time = "+time);
        token = DyUtility.generateToken(token, time);
        Map<String, String> map = new HashMap<>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", time);
        map.put(DyDelGoodsOrderParams.REQUEST_KEY_EMPLOYEE_ID,mDyDelGoodsOrderParams.employeeId);
        map.put(DyDelGoodsOrderParams.REQUEST_KEY_ORDER_ID,mDyDelGoodsOrderParams.orderId);
        map.put(DyDelGoodsOrderParams.REQUEST_KEY_CART_ID,mDyDelGoodsOrderParams.cartId);

        // method 1 = POST
        this.requestWithMethod(RequestMethodTypePost,
                "http://server.example/dy_project/user/",map,this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        DyLogUtils.i(TAG,"parserData: 返回参数：" + jsonObject.toString());


        if (dyDelGoodsOrderRetrun != null) {
            dyDelGoodsOrderRetrun.parserData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int statusCode) {

        // A set returnMsg is taken to mean parsing got past the message, whether status is true or
        // false.
        if (dyDelGoodsOrderRetrun.returnMsg !=null){
            dyRequestCallback.onFinished(dyDelGoodsOrderRetrun);
        }else{
            dyRequestCallback.onFinished(null);
        }

    }
}
