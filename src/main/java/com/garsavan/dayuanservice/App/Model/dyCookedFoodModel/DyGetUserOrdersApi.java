/*
 * Asks for a user's orders. The constructor sends the employee id, order status, shop id and an
 * index string, together with a login token and a timestamp. The response is parsed into the
 * MarketBean type from the supermarket UI package and kept in the return holder. onFinished passes
 * that holder to the DyRequestCallback, or passes null when no bean came out of parsing. The
 * parameter class sits at the end of the file, but it is used from the constructor, which Java
 * allows for inner classes in any order.
 */
package com.garsavan.dayuanservice.App.Model.dyCookedFoodModel;

import android.content.Context;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.MarketBean;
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

public class DyGetUserOrdersApi extends DyNetHttpReqBase implements DyNetHttpReqCallback {


    public class DyCookedGetOrderDetailReturn{
        /**
         * Null until parserData runs. onFinished uses this field alone to choose between passing
         * the holder and passing null.
         */
        public  MarketBean mMarketBean= null;
        void parserData(JSONObject responseInfo)
                throws JSONException {
            // Gson fills the fields that match by name. Absent keys keep their defaults and extra
            // keys are ignored.
            mMarketBean = new Gson().fromJson(responseInfo.toString(),MarketBean.class);
        }
    }
    public static final String TAG = "DyGetUserOrdersApi";

    public static final String ROUTE_VALUE = "userAccount/account/getUserOrders";

    DyCookedGetOrderDetailReturn dyCookedGetOrderDetailReturn = null;
    DyRequestCallback dyRequestCallback = null;

    Context mCtx = null;
    public DyGetUserOrdersApi(Context context, DyRequestCallback requestCallback,
                                            String employeeId, String orderStatus,String shopId,String index ) {
        super();
        this.mCtx = context;
        dyRequestCallback = requestCallback;

        DyGetUserOrdersApiParams dyAddGoodsOrderParams = new DyGetUserOrdersApiParams();
        dyAddGoodsOrderParams.setParams(employeeId,orderStatus,shopId,index);
        // Must exist before excutePost starts the request, because both callbacks read it.
        dyCookedGetOrderDetailReturn = new DyCookedGetOrderDetailReturn();
        excutePost(dyAddGoodsOrderParams);
    }

    private void excutePost(DyGetUserOrdersApiParams dyAddGoodsOrderParams) {

        String share_LoginToken = DyUtility.loadSharedPreferencesString(
                "LoginToken", mCtx);
        // Seconds, cut down by integer division: 12999 ms gives "12". The token is derived from
        // this same string.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        DyLogUtils.i( "time = "+timestamp);
        String token = DyUtility.generateToken(share_LoginToken,timestamp);

        Map<String, String> map = new HashMap<String, String>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", timestamp);
        map.put(DyGetUserOrdersApiParams.REQUEST_EMPLOYEEID, dyAddGoodsOrderParams.employeeId);
        // REQUEST_ORDERID holds "orderStatus", so the order-status value is sent under that key.
        map.put(DyGetUserOrdersApiParams.REQUEST_ORDERID, dyAddGoodsOrderParams.orderStatus);
        map.put(DyGetUserOrdersApiParams.REQUEST_SHOPID, dyAddGoodsOrderParams.shopId);
        // The index value travels as a string exactly as the caller passed it. No parsing or range
        // check happens here.
        map.put(DyGetUserOrdersApiParams.REQUEST_INDEX, dyAddGoodsOrderParams.index);
        requestWithMethod(RequestMethodTypePost, "http://service.example/dy_project/user/", map, this);
    }

    @Override
    public Object onParserData(JSONObject responseInfo)
            throws JSONException {
        DyLogUtils.i(TAG, "parserData: 返回参数：" + responseInfo.toString());
        if (dyCookedGetOrderDetailReturn != null) {
            dyCookedGetOrderDetailReturn.parserData(responseInfo);
        }
        return responseInfo;
    }


    @Override
    public void onFinished(int statusCode) {
        // No status-code check: the result depends only on whether a MarketBean was built.
        if (dyCookedGetOrderDetailReturn.mMarketBean != null) {
            dyRequestCallback.onFinished(dyCookedGetOrderDetailReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }
    }

    /**
     * Used only to carry the four constructor arguments into excutePost. The constants are the
     * request keys they are sent under.
     */
    private class DyGetUserOrdersApiParams {
        public String employeeId;

        public String orderStatus;

        public String shopId;

        public String index;

        public static final String REQUEST_EMPLOYEEID = "employeeId";
        public static final String REQUEST_ORDERID = "orderStatus";
        public static final String REQUEST_SHOPID = "shopId";
        public static final String REQUEST_INDEX = "index";

        public void setParams(String employeeId,
                              String orderStatus,String shopId,String index) {
            this.employeeId = employeeId;
            this.orderStatus = orderStatus;
            this.shopId =shopId;
            this.index =index;
        }
    }
}
