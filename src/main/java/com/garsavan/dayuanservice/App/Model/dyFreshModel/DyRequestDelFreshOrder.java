/*
 * Deletes a fresh-goods order. The employee, shop, order and cart ids are posted to the shared
 * user endpoint with a millisecond time stamp and a token derived from it. As its own network
 * callback, the object lets onParserData fill the inner return object. onFinished forwards that
 * object to the caller's DyRequestCallback when return_msg was read, and null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dyFreshModel;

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

public class DyRequestDelFreshOrder extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String ROUTE_VALUE = "goodsSell/goods/delGoodsOrder";
    public static final String TAG="DyRequestDelGoodsOrder";

    /**
     * Created in the constructor before the params and the post, so onParserData can store the
     * reply into it.
     */
    DyRequestDelFreshOrderRetrun dyDelGoodsOrderRetrun =null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    /**
     * The parameters arrive as order_id then cart_id, and setParams keeps that order; swapping
     * them at a call site swaps the orderId and cartId fields sent.
     */
    public DyRequestDelFreshOrder(Context ctx, DyRequestCallback callback, String employee_id, String shopId,
                                  String order_id, String cart_id) {
        mCtx= ctx;
        dyRequestCallback = callback;
        dyDelGoodsOrderRetrun =new DyRequestDelFreshOrderRetrun();
        DyRequestDelFreshOrderParams p = new DyRequestDelFreshOrderParams();

        p.setParams(employee_id,shopId,order_id,cart_id);
        excutePost(p);
    }

    private void excutePost(DyRequestDelFreshOrderParams p) {
        String loginToken = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Milliseconds, unlike the add and list requests in this package, which send seconds.
        String sTime = String.valueOf(System.currentTimeMillis());
        Log.i(TAG, "time = " + sTime);
        String mMd5Token = DyUtility.generateToken(loginToken, sTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("route", ROUTE_VALUE);
        params.put("token", mMd5Token);
        params.put("time", sTime);
        // Request keys are camelCase (employeeId, shopId, orderId, cartId), while the reply's
        // employee field is employee_id.
        params.put(DyRequestDelFreshOrderParams.REQUEST_KEY_EMPLOYEE_ID, p.employeeId);
        params.put(DyRequestDelFreshOrderParams.REQUEST_KEY_SHOP_ID, p.shopId);
        params.put(DyRequestDelFreshOrderParams.REQUEST_KEY_ORDER_ID, p.orderId);
        params.put(DyRequestDelFreshOrderParams.REQUEST_KEY_CART_ID, p.cartId);
        // method 1 = POST
        requestWithMethod(RequestMethodTypePost, "http://api.example/dy_project/user/", params, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {
        DyLogUtils.i(TAG, "parserData: 返回参数：" + jsonObject.toString());
        if(dyDelGoodsOrderRetrun !=null){
            dyDelGoodsOrderRetrun.parserData(jsonObject);
        }
        return jsonObject;
    }

    @Override
    public void onFinished(int status) {
        // returnMsg decides success; the status argument is not read.
        if(dyDelGoodsOrderRetrun.returnMsg!=null){
            dyRequestCallback.onFinished(dyDelGoodsOrderRetrun);
        }else{
            dyRequestCallback.onFinished(null);
        }
    }

    private class DyRequestDelFreshOrderParams {
        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_SHOP_ID="shopId";
        public static final String REQUEST_KEY_CART_ID="cartId";
        public static final String REQUEST_KEY_ORDER_ID="orderId";
        public String employeeId;
        public String shopId;
        public String cartId;
        public String orderId;

        public void setParams(String employeeId,String shopId,String orderId,String cartId) {
            this.employeeId = employeeId;
            this.shopId=shopId;
            this.orderId=orderId;
            this.cartId=cartId;

        }
    }
    public class DyRequestDelFreshOrderRetrun {
        public static final String REQUEST_KEY_SUCCESS="success";
        public static final String REQUEST_KEY_EMPLOYEE_ID ="employee_id";
        public static final String REQUEST_KEY_RETURN_MSG="return_msg";
        public static final String REQUEST_KEY_RETURN_CODE="return_code";

        public String employeeId;
        public String returnMsg;
        public String return_code;
        public  boolean status;

        /**
         * success is read first and return_msg second. A reply that has both but lacks employee_id
         * still reaches the caller, with employeeId and return_code left null. A reply missing
         * success or return_msg gives the caller null.
         */
        void parserData(JSONObject response) throws JSONException {
            status = response.getBoolean(REQUEST_KEY_SUCCESS);
            returnMsg= response.getString(REQUEST_KEY_RETURN_MSG);
            employeeId= response.getString(REQUEST_KEY_EMPLOYEE_ID);
            return_code= response.getString(REQUEST_KEY_RETURN_CODE);
        }
    }
}
