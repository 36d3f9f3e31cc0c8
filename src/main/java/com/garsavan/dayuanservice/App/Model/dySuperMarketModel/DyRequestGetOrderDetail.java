/*
 * Fetches the goods of one supermarket order and reports them to a DyRequestCallback as a list of
 * DyGoodsItem. The constructor stores the employee and order ids and posts them at once.
 * onParserData turns the reply's "List" array into cartList on a DyGetOrderDetailReturn.
 * onFinished hands that holder to the callback when cartList exists, and passes null otherwise.
 */
package com.garsavan.dayuanservice.App.Model.dySuperMarketModel;

import android.content.Context;

import com.garsavan.dayuanservice.App.Ui.Controllers.dySuperMarket.DyGoodsItem;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqBase;
import com.garsavan.dayuanservice.Ctlib.Net.DyNetHttpReqCallback;
import com.garsavan.dayuanservice.Ctlib.Request.DyRequestCallback;
import com.garsavan.dayuanservice.Ctlib.Utils.DyLogUtils;
import com.garsavan.dayuanservice.Ctlib.Utils.DyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyRequestGetOrderDetail extends DyNetHttpReqBase implements DyNetHttpReqCallback {
    public static final String TAG = "DyRequestGetOrderDetail";

    public static final String ROUTE_VALUE = "superMarket/goods/getOrderDetail";
    /**
     * These per-item keys are read from each element of the "List" array.
     */
    public static final String REQUEST_KEY_GOODS_CONTENTS = "goods_contents";
    public static final String REQUEST_KEY_GOODS_COUNT = "goods_count";
    public static final String REQUEST_KEY_GOODS_NAME = "goods_name";
    public static final String REQUEST_KEY_GOODS_PIC = "goods_pic";
    public static final String REQUEST_KEY_GOODS_PRICE_NEW = "goods_price_new";


    /**
     * Created before excutePost so a reply has a holder to fill; its cartList stays null until
     * parsing reaches the array.
     */
    DyGetOrderDetailReturn dyGetOrderDetailReturn = null;
    DyRequestCallback dyRequestCallback = null;
    Context mCtx = null;

    public DyRequestGetOrderDetail(Context Ctx, DyRequestCallback dyRequestCallback, String employee_id, String orderId) {
        mCtx = Ctx;
        this.dyRequestCallback = dyRequestCallback;
        DyGetOrderDetailParams mDyGetOrderDetailParams = new DyGetOrderDetailParams();
        mDyGetOrderDetailParams.setParams(employee_id, orderId);
        dyGetOrderDetailReturn = new DyGetOrderDetailReturn();
        excutePost(mDyGetOrderDetailParams);
    }


    public class DyGetOrderDetailReturn {

        /**
         * Key matching is case-sensitive, so the reply must hold exactly "List".
         */
        public static final String REQUEST_KEY_SHOPPING_CART_LIST = "List";

        public ArrayList<DyGoodsItem> cartList = null;

        void parerData(JSONObject jsonObject) throws JSONException {

            // getJSONArray throws JSONException when "List" is absent or is not an array, which
            // leaves cartList null. Once it succeeds, cartList becomes non-null, so an empty array
            // yields an empty list that still reaches the callback as a holder.
            JSONArray cartList = jsonObject.getJSONArray(REQUEST_KEY_SHOPPING_CART_LIST);
            this.cartList = new ArrayList<>();

            // Each element must be an object with all five keys. A missing key throws partway
            // through, leaving cartList non-null but holding only the earlier items; for example,
            // a failure at index 2 keeps the items at indices 0 and 1.
            for (int i = 0; i < cartList.length(); i++) {
                DyGoodsItem dyAddGoodsOrderBean = new DyGoodsItem();
                // Price is read as a double and count as an int, so numeric strings in the reply
                // are converted by org.json rather than rejected.
                dyAddGoodsOrderBean.goods_price_new = (cartList.getJSONObject(i)).getDouble(REQUEST_KEY_GOODS_PRICE_NEW);
                dyAddGoodsOrderBean.goods_name = (cartList.getJSONObject(i)).getString(REQUEST_KEY_GOODS_NAME);
                dyAddGoodsOrderBean.goods_pic = (cartList.getJSONObject(i)).getString(REQUEST_KEY_GOODS_PIC);
                dyAddGoodsOrderBean.goods_contents = (cartList.getJSONObject(i)).getString(REQUEST_KEY_GOODS_CONTENTS);
                dyAddGoodsOrderBean.goods_count = (cartList.getJSONObject(i)).getInt(REQUEST_KEY_GOODS_COUNT);
                this.cartList.add(dyAddGoodsOrderBean);
            }
        }
    }


    private class DyGetOrderDetailParams {

        public static final String REQUEST_KEY_EMPLOYEE_ID = "employeeId";
        public static final String REQUEST_KEY_ORDER_ID = "orderId";


        public String employeeId;
        public String orderId;


        public void setParams(String id, String orderId) {
            employeeId = id;
            this.orderId = orderId;//订单id
        }
    }

    private void excutePost(DyGetOrderDetailParams mDyGetOrderDetailParams) {
        String token = DyUtility.loadSharedPreferencesString("LoginToken", mCtx);
        // Time is in whole seconds: 12345678 ms divided by 1000 gives 12345 by integer division.
        // That string is both passed to generateToken and sent as "time".
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        DyLogUtils.i("time = " + time);
        token = DyUtility.generateToken(token, time);
        Map<String, String> map = new HashMap<>();
        map.put("route", ROUTE_VALUE);
        map.put("token", token);
        map.put("time", time);
        map.put(DyGetOrderDetailParams.REQUEST_KEY_EMPLOYEE_ID, mDyGetOrderDetailParams.employeeId);
        map.put(DyGetOrderDetailParams.REQUEST_KEY_ORDER_ID, mDyGetOrderDetailParams.orderId);


        // method 1 = POST
        this.requestWithMethod(RequestMethodTypePost,
                "http://server.example/dy_project/user/", map, this);
    }

    @Override
    public Object onParserData(JSONObject jsonObject) throws JSONException {

        DyLogUtils.i(TAG + "parserData: 返回参数：" + jsonObject.toString());


        if (dyGetOrderDetailReturn != null) {
            dyGetOrderDetailReturn.parerData(jsonObject);
        }

        return jsonObject;
    }

    @Override
    public void onFinished(int statusCode) {

        // A non-null cartList counts as a result even when it is empty; null means the array was
        // never read.
        if (dyGetOrderDetailReturn.cartList != null) {
            dyRequestCallback.onFinished(dyGetOrderDetailReturn);
        } else {
            dyRequestCallback.onFinished(null);
        }

    }
}
