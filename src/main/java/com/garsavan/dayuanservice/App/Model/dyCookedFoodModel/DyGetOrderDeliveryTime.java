/*
 * Fetches the delivery-time data for an order. The constructor packs the employee, shop and
 * delivery type into a parameter holder and posts them right away with a login token, so creating
 * the object is what sends the request. The response JSON passes through onParserData into a
 * DelivertyTimeBean kept in the return holder. onFinished then hands that holder to the caller's
 * DyRequestCallback, or hands it null when no bean was built.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;
import android.util.Log;

import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DyGetOrderDeliveryTime extends DyNetHttpReqBase implements DyNetHttpReqCallback {


    /*****************************************
     * parms define
     ****************************************/
    private class DyRequestFreshListParams {

        public String employeeId;

        public String deliveryType;

        public String shopId;

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_SHOP_ID = "shopId";
        public static final String REQUEST_KEY_DELIVERY_TYPE = "deliveryType";

        public void setParams(String employeeId, String shopId,String deliveryType) {
            this.employeeId = employeeId;
            this.shopId =  shopId;
            this.deliveryType = deliveryType;
        }
    }

    /**
     *
     * return value define
     */
    public class DyRequestFreshListReturn {
        /**
         * Stays null until parserData runs. onFinished treats null here as the sign that the call
         * failed.
         */
        public DelivertyTimeBean mDelivertyTimeBean = null;

        void parserData(JSONObject responseInfo) throws JSONException {
            // Gson copies JSON fields onto bean fields with matching names. JSON keys the bean
            // lacks are ignored, and bean fields with no matching key keep their default values.
            mDelivertyTimeBean = new Gson().fromJson(responseInfo.toString(), DelivertyTimeBean.class);
        }
    }

    public static final String TAG = "DyGetOrderDeliveryTime";

    public static final String ROUTE_VALUE = "superMarket/goods/getOrderDeliveryTime";

    DyRequestFreshListReturn dyGoodsListReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;

    public DyGetOrderDeliveryTime(Context context, DyRequestCallback requestCallback, String employeeId, String shopId,String deliveryType) {
        super();
        this.mCtx = context;
        dyRequestCallback = requestCallback;
        DyRequestFreshListParams dyGoodsListParams = new DyRequestFreshListParams();
        dyGoodsListParams.setParams(employeeId,shopId,deliveryType);
        // Created before excutePost so that onParserData and onFinished never find a null holder.
        dyGoodsListReturn = new DyRequestFreshListReturn();
        excutePost(dyGoodsListParams);
    }

    private void excutePost(DyRequestFreshListParams dyGoodsListParams) {

        String share_LoginToken = DyUtility.loadSharedPreferencesString(
                "LoginToken", mCtx);
        // Seconds since the epoch, cut down by integer division: 12999 ms becomes "12".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        Log.i(TAG,"time = "+timestamp);
        // The same timestamp string is also sent as "time" below, so the token and the time entry
        // are always built from one value.
        String token = DyUtility.generateToken(share_LoginToken,timestamp);

        Map<String, String> map = new HashMap<String, String>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", timestamp);
        // HashMap accepts null values, so a null constructor argument goes into the map as a null
        // entry instead of being left out.
        map.put(DyRequestFreshListParams.REQUEST_KEY_EMPLOYEE_ID,  dyGoodsListParams.employeeId);
        map.put(DyRequestFreshListParams.REQUEST_KEY_SHOP_ID,  dyGoodsListParams.shopId);
        map.put(DyRequestFreshListParams.REQUEST_KEY_DELIVERY_TYPE,  dyGoodsListParams.deliveryType);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", map, this);
    }

    /**
     *  数据逻辑处理
     */
    @Override
    public Object onParserData(JSONObject responseInfo)
            throws JSONException {
        DyLogUtils.i(TAG, "parserData:返回参数:" + responseInfo.toString());
        if (dyGoodsListReturn != null) {
            dyGoodsListReturn.parserData(responseInfo);
        }
        return responseInfo;
    }

    /**
     *  接口返回访问
     */
    @Override
    public void onFinished(int statusCode) {
        // A null bean means parsing never produced one, so the caller gets null rather than an
        // empty holder.
        if (dyGoodsListReturn.mDelivertyTimeBean != null) {
            dyRequestCallback.onFinished(dyGoodsListReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }
}
